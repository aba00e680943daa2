/*
 * Callback through which both processors report integer progress.
 */
package app.media3;

public interface ProgressListener {
    void reportProgress(int i);
}
