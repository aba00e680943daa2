/*
 * Immutable label and float value, plus a mutable index that starts at 0.
 */
package app.model;

public final class LabeledValue {
    public final String label;
    public final float value;
    public int index;

    public LabeledValue(String label, float value) {
        this.label = label;
        this.value = value;
    }
}
