/*
 * Returns JsonPrimitiveSerializer's shared instance as the serializer for JSON primitives.
 */
package app.json;

import kotlinx.serialization.KSerializer;

public final class JsonPrimitiveCompanion {

    public final KSerializer serializer() {
        return JsonPrimitiveSerializer.INSTANCE;
    }
}
