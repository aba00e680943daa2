package playback;

/**
 * Hears the playback position of a PlaybackController. A listener implements either callback;
 * onProgress hands over to onTimeUpdate.
 */
public interface PlayerListener {
    default void onProgress(long position, long duration) {
        onTimeUpdate(position, duration);
    }

    default void onTimeUpdate(long position, long duration) {
    }
}
