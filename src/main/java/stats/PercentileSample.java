package stats;

/** One sample of a sliding percentile: its arrival index and its value. */
public final class PercentileSample
{
    public int index;
    public float value;
}
