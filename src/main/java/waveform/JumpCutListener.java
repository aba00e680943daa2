package waveform;

/**
 * Listens to the indicator (play position) of the jump-cut view; the activity's listener also
 * updates the time label.
 */
public interface JumpCutListener {
    void updateTimeLabel(long timeMs, boolean fromPlayback);
}
