/*
 * Decodes a JSON object as a map by presenting each entry as two consecutive elements, key then
 * value.
 */
package app.json.internal

import app.json.Json
import app.json.JsonElement
import app.json.JsonObject2
import app.json.JsonPrimitive
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE

internal class JsonTreeMapDecoder(json: Json,
                                 private val node: JsonObject2
) : JsonTreeDecoder(json, node) {

    private val keys = node.keys.toList()
    /**
     * Two slots per key: for keys a and b, positions 0..3 stand for a-key, a-value, b-key,
     * b-value.
     */
    private val size = keys.size * 2
    private var position = -1

    override fun getCurrentNode(): JsonElement = node

    override fun getJsonObject(): JsonObject2 = node

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        if (position < size - 1) return ++position
        return DECODE_DONE
    }

    /**
     * index / 2 picks the key for both slots of a pair, e.g. index 3 gives keys[1].
     */
    override fun getElementName(descriptor: SerialDescriptor, index: Int): String = keys[index / 2]

    /**
     * Even positions decode the key name itself as a primitive and odd positions look up its
     * value, so this depends on position matching the element being decoded.
     */
    override fun getElementByTag(tag: String): JsonElement = if (position % 2 == 0) JsonPrimitive(tag) else node.getValue(tag)

    override fun endStructure(descriptor: SerialDescriptor) {
        // Do nothing here,
        // In Map decoder we use odd elements as values, even are keys so we cannot consume all elements
    }
}
