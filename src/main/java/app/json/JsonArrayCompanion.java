/*
 * Returns JsonArraySerializer's shared instance as the serializer for JSON arrays.
 */
package app.json;

import kotlinx.serialization.KSerializer;

public final class JsonArrayCompanion {

    public final KSerializer serializer() {
        return JsonArraySerializer.INSTANCE;
    }
}
