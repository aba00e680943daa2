package crop;

/**
 * The byte window of the stream that a processor's queued input belongs to: start (inclusive)
 * and end (exclusive) offsets in the whole stream.
 */
public final class CropThread {
    public int start;
    public int end;

    public CropThread(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
