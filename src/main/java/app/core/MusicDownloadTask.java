package app.core;

import app.model.DownloadTask;

/**
 * A screen that takes a downloaded library song. The music list hands the song to the last
 * registered screen through {@link #start}; a screen answers with whichever of the two callbacks
 * it implements, and returns whether it took the song.
 */
public interface MusicDownloadTask {
    default boolean onDownloadRequested(DownloadTask task) {
        return false;
    }

    default boolean onMediaSelected(DownloadTask task) {
        return false;
    }

    default boolean start(DownloadTask task) {
        if (task == null) {
            return false;
        }
        return onMediaSelected(task) || onDownloadRequested(task);
    }
}
