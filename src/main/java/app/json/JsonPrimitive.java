/*
 * Abstract JSON primitive whose toString returns content(), so each subclass sets its text form
 * through content alone.
 */
package app.json;

import kotlinx.serialization.Serializable;

@Serializable(with = JsonPrimitiveSerializer.class)
public abstract class JsonPrimitive extends JsonElement {

    public abstract String content();

    @Override
    public String toString() {
        return content();
    }

    public static final JsonPrimitiveCompanion Companion = new JsonPrimitiveCompanion();
}
