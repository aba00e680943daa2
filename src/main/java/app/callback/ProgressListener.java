/*
 * Callback that receives progress as an int percentage.
 */
package app.callback;

public interface ProgressListener {
    void onProgress(final int percent);
}
