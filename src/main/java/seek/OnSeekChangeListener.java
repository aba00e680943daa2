package seek;

/**
 * Told when the user seeks on a progress view; progress is 0..1.
 */
public interface OnSeekChangeListener {
    void onSeekChanged(float progress, boolean fromUser);
}
