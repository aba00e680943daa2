/*
 * Builds the same kind of WriteMode ordinal table, but maps only LIST to 1, MAP to 2 and POLY_OBJ
 * to 3. Every other ordinal, OBJ included, reads 0 and matches none of those case numbers.
 */
package app.json.internal;

import kotlinx.serialization.json.internal.WriteMode;

public abstract class WriteModeMap {
    // Maps each WriteMode ordinal to its switch case number.
    public static final int[] $SwitchMap$kotlinx$serialization$json$internal$WriteMode;

    static {
        int[] ordinals = new int[WriteMode.values().length];
        try {
            ordinals[WriteMode.LIST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[WriteMode.MAP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[WriteMode.POLY_OBJ.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$kotlinx$serialization$json$internal$WriteMode = ordinals;
    }
}
