/*
 * Abstract base of the JSON element tree, serialized through JsonElementSerializer.
 */
package app.json;

import kotlinx.serialization.Serializable;

@Serializable(
        with = JsonElementSerializer.class
)
public abstract class JsonElement {

    public static final JsonElementCompanion Companion = new JsonElementCompanion();
}
