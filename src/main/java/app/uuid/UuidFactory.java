/*
 * Builds a Kotlin Uuid from two longs, returning Uuid.NIL when both are zero.
 */
package app.uuid;

import kotlin.uuid.Uuid;

public final class UuidFactory {

    public static Uuid fromLongs(long v1, long v2) {

        if (v1 == 0L && v2 == 0L) {

            return Uuid.NIL;

        }

        return new Uuid(v1, v2, null);

    }

}
