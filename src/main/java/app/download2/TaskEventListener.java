/*
 * Single-method contract for typed events carrying an object and two ints. Downloader implements
 * it.
 */
package app.download2;

public interface TaskEventListener {
    void onEvent(int type, Object data, int param1, int param2);
}
