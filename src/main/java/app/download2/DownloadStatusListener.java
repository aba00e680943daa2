/*
 * Listener contract with start and finish notifications, each carrying an int and a string.
 */
package app.download2;

public interface DownloadStatusListener {
    void onStart(int param1, String param2);
    void onFinish(int param1, String param2);
}
