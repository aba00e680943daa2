package app.math.range;

/**
 * Holds a float value together with an int index.
 */
public final class FloatRange {
    /**
     * Both fields start at zero. Callers assign them directly, with no validation.
     */
    public float value;
    public int  index;
}
