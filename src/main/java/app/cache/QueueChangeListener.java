/*
 * Called by DownloadManager each time it reports event 5 after a scheduling pass.
 */
package app.cache;

public interface QueueChangeListener {
    void onQueueChanged();
}
