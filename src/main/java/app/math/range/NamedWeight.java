package app.math.range;

/**
 * A label with a fixed weight and a mutable rank.
 */
public final class NamedWeight {
    public final String label;
    public final float weight;
    /**
     * Only rank can change after construction, and it starts at 0.
     */
    public int rank;

    public NamedWeight(String label, float weight) {
        this.label = label;
        this.weight = weight;
    }
}
