/*
 * Serializes a kotlin.uuid.Uuid as its two 64-bit halves through Externalizable. writeExternal and
 * readExternal must keep the same order, with the most significant half first. After reading, Java
 * serialization calls readResolve, which replaces this proxy with Uuid.fromLongs of the two
 * halves.
 */
package app.uuid

import java.io.Externalizable
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Serialization proxy for [Uuid].
 */
class SerializedUuid : Externalizable {
    @JvmField
    var mostSignificantBits = 0L

    @JvmField
    var leastSignificantBits = 0L

    @Throws(IOException::class)
    override fun readExternal(input: ObjectInput) {
        mostSignificantBits = input.readLong()
        leastSignificantBits = input.readLong()
    }

    @Throws(IOException::class)
    override fun writeExternal(output: ObjectOutput) {
        output.writeLong(mostSignificantBits)
        output.writeLong(leastSignificantBits)
    }

    @OptIn(ExperimentalUuidApi::class)
    private fun readResolve(): Any {
        return Uuid.fromLongs(mostSignificantBits, leastSignificantBits)
    }

    companion object {
        private const val serialVersionUID = 0L
    }
}
