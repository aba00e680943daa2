/*
 * Exposes an enum's constants as a read-only list backed by the given array. Membership and index
 * lookups jump straight to the element's ordinal instead of scanning, and serialization goes
 * through a proxy that holds the array.
 */
package app.enums

import app.collections.ArrayUtils
import app.collections.BaseList
import java.io.Serializable
import kotlin.enums.EnumEntriesSerializationProxy

class EnumEntriesList<E : Enum<E>>(@JvmField val entries: Array<E>) : BaseList<E>(), EnumList<E>, Serializable {
    override val size: Int get() = entries.size

    override fun contains(element: E): Boolean {
        val ordinal = element.ordinal
        // Check that the enum at that index is the same instance.
        return ArrayUtils.getOrNull(entries, ordinal) === element
    }

    override fun get(index: Int): E {
        BaseList.checkElementIndex(index, entries.size)
        return entries[index]
    }

    /**
     * Returns the ordinal only when the array holds this exact constant there; otherwise it
     * returns -1.
     */
    override fun indexOf(element: E): Int {
        val ordinal = element.ordinal
        return if (ArrayUtils.getOrNull(entries, ordinal) === element) ordinal else -1
    }

    /**
     * Lookup goes by ordinal, so the first and last index are the same.
     */
    override fun lastIndexOf(element: E): Int = indexOf(element)

    private fun writeReplace(): Any = EnumEntriesSerializationProxy(entries)
}
