package timeline;

/**
 * Told where the user moved an audio progress bar, in milliseconds.
 */
public interface SeekChangeListener {
    void onSeekChanged(long positionMs);
}
