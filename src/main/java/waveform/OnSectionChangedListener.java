package waveform;

/**
 * Told when the selected section of the jump-cut view changes; durationMs is its new length.
 */
public interface OnSectionChangedListener {
    void updateProgress(long durationMs);
}
