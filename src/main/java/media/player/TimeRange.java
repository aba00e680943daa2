package media.player;

// An immutable pair of start and end positions.
public final class TimeRange {
    public final long startMs;
    public final long endMs;
    /**
     * No check is made that startMs is not after endMs.
     */
    public TimeRange(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
