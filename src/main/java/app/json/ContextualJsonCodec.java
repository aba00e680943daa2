/*
 * Json subclass that only passes its configuration and array pool to Json.
 */
package app.json;

import pool.ArrayPool;

public final class ContextualJsonCodec extends Json {

    public ContextualJsonCodec(JsonConfiguration configuration, ArrayPool arrayPool) {
        super(configuration, arrayPool);
    }
}
