/*
 * Callback that receives a changed time as a long.
 */
package app.dialogs;

public interface TimeChangeListener {
    void onTimeChanged(final long j);
}
