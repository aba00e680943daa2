/*
 * Table with one slot per NoteType constant; slots 0, 1 and 2 get case labels 1, 2 and 3 by fixed
 * index, and any later slots stay 0.
 */
package app.pitch;

public abstract class NoteTypeSwitchMap {
    public static final int[] $SwitchMap$app$pitch$NoteType;

    static {
        int[] ordinals = new int[NoteType.values().length];
        try {
            NoteType noteType = NoteType.NOTE;
            ordinals[0] = 1;
        } catch (NoSuchFieldError e1) {}
        try {
            NoteType noteType = NoteType.NOTE;
            ordinals[1] = 2;
        } catch (NoSuchFieldError e1) {}
        try {
            NoteType noteType = NoteType.NOTE;
            ordinals[2] = 3;
        } catch (NoSuchFieldError e1) {}
        $SwitchMap$app$pitch$NoteType = ordinals;
    }
}
