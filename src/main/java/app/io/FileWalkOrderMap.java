/*
 * Builds a table from kotlin.io FileWalkDirection ordinals to switch case numbers: 1 for TOP_DOWN
 * and 2 for BOTTOM_UP, with 0 in any other slot.
 */
package app.io;

import kotlin.io.FileWalkDirection;

public abstract class FileWalkOrderMap {

    // Maps each walk direction's ordinal to its switch case index.
    public static final int[] $SwitchMap$kotlin$io$FileWalkDirection;

    static {
        int[] map = new int[FileWalkDirection.values().length];
        // NoSuchFieldError is caught, so if the loaded enum lacks a constant, its slot stays 0
        // instead of class setup failing.
        try {
            map[FileWalkDirection.TOP_DOWN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[FileWalkDirection.BOTTOM_UP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$kotlin$io$FileWalkDirection = map;
    }

}
