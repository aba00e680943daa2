package media.player;

// A mutable pair of start and end positions.
public final class PositionHolder {
    /**
     * Both fields start at 0 and are written directly by callers.
     */
    public long startMs;
    public long endMs;
}
