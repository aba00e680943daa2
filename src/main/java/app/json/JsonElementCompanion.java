/*
 * Returns JsonElementSerializer's shared instance as the serializer for JSON elements.
 */
package app.json;

import kotlinx.serialization.KSerializer;

public final class JsonElementCompanion {

    public final KSerializer serializer() {
        return JsonElementSerializer.INSTANCE;
    }
}
