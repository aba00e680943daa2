/*
 * Builds, once at class load, an int table indexed by ClassDiscriminatorMode ordinal, so a switch
 * can branch on NONE as 1, POLYMORPHIC as 2 and ALL_JSON_OBJECTS as 3. A constant missing from the
 * runtime enum raises NoSuchFieldError, which is ignored and leaves 0 in that slot.
 */
package app.json.internal;

import kotlinx.serialization.json.ClassDiscriminatorMode;

public abstract class ClassDiscriminatorModeMap {
    // Maps each ClassDiscriminatorMode ordinal to its switch case number.
    public static final int[] $SwitchMap$kotlinx$serialization$json$ClassDiscriminatorMode;

    static {
        int[] ordinals = new int[ClassDiscriminatorMode.values().length];
        try {
            ordinals[ClassDiscriminatorMode.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ClassDiscriminatorMode.POLYMORPHIC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ClassDiscriminatorMode.ALL_JSON_OBJECTS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$kotlinx$serialization$json$ClassDiscriminatorMode = ordinals;
    }
}
