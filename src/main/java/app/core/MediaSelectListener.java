package app.core;

import onlinemusic.DownloadCallback;

/**
 * A screen that picks media from the music library: asked before a library item may be taken.
 * As a download callback it gives the same answer.
 */
public interface MediaSelectListener extends DownloadCallback {
    boolean checkPermission();

    @Override
    default boolean canStartDownload() {
        return checkPermission();
    }
}
