/*
 * Walks a JSON array for a tree-based decoder, handing out indices 0 to size-1 in order and
 * turning each index into a string tag that is parsed back to fetch the element.
 */
package app.json.internal

import app.json.Json
import app.json.JsonArray
import app.json.JsonElement
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE

internal class JsonTreeListDecoder(json: Json, private val array: JsonArray) : AbstractJsonTreeDecoder(json, null) {

    private val size: Int = array.size
    /**
     * Starts at -1 so the first decodeElementIndex call yields 0; an empty array returns
     * DECODE_DONE at once.
     */
    private var index = -1

    override fun getCurrentNode(): JsonElement = array

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        if (index < size - 1) return ++index
        return DECODE_DONE
    }

    override fun getElementName(descriptor: SerialDescriptor, index: Int): String = index.toString()

    override fun getElementByTag(tag: String): JsonElement = array[tag.toInt()]
}
