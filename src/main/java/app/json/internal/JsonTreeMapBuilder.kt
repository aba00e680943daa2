/*
 * Builds a JSON object from map entries that arrive as alternating keys and values. One putElement
 * call records the key as the pending tag, the next stores the value under it, and buildObject
 * wraps the collected content.
 */
package app.json.internal

import app.json.Json
import app.json.JsonArray
import app.json.JsonArraySerializer
import app.json.JsonElement
import app.json.JsonObject2
import app.json.JsonObjectSerializer
import app.json.JsonPrimitive

/**
 * Serial model for arbitrary map: `{"k1": <value>, "k2": <value>}`
 */
internal class JsonTreeMapBuilder(
    json: Json,
    nodeConsumer: ((JsonElement) -> Unit),
    mode: Int
) : AbstractJsonTreeWriter(json, nodeConsumer, mode) {
    private var expectingKey = true // writing key or value
    private lateinit var tag: String

    override fun buildObject(): JsonElement = JsonObject2(content as MutableMap<String, JsonElement>)

    override fun putElement(key: String, element: JsonElement) {
        // A primitive key uses its content as the tag; an object or array key is rejected with
        // InvalidKeyKindException.
        if (expectingKey) {
            when (element) {
                is JsonPrimitive -> tag = element.content
                is JsonObject2 -> throw InvalidKeyKindException(JsonObjectSerializer.descriptor)
                is JsonArray -> throw InvalidKeyKindException(JsonArraySerializer.descriptor)
            }
            expectingKey = false
        } else {
            content as MutableMap<String, JsonElement>
            // A repeated key overwrites the earlier value.
            content[tag] = element
            expectingKey = true
        }
    }
}
