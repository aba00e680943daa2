/*
 * Holds a single shared instance, and readResolve replaces any deserialized copy instead of
 * letting a new object through.
 */
package app.util;

import java.io.Serializable;

public final class SerializableSingleton implements Serializable {
    public static final SerializableSingleton INSTANCE = new SerializableSingleton();
    private static final long serialVersionUID = 0;

    // Deserialization always yields Locale2.Default.
    private final Object readResolve() {
        return Locale2.Default;
    }
}
