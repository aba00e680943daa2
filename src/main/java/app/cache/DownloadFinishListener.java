/*
 * Receives each task that DownloadManager reports finished through event 4.
 */
package app.cache;

import app.model.DownloadTask;

public interface DownloadFinishListener {
    void onDownloaded(DownloadTask task);
}
