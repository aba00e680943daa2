/*
 * Runs the duration lookup for one TrackInfo on a background thread, then runs the completion
 * action held in target on the main thread. The only constructor sets mode 0, and any other mode
 * throws in doInBackground.
 */
package app.chord.view;

import android.os.AsyncTask;

import app.dispatch.ActionRunnable;
import util.TimeFormat;

/**
 * Looks up a track's duration in the background (mode 0).
 */
public final class MediaWorkTask extends AsyncTask {

    public final int mode;
    public Object target;

    public MediaWorkTask() {
        this.mode = 0;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0: {
                TrackInfo trackInfo = ((TrackInfo[]) params)[0];
                long duration = TimeFormat.getDuration(trackInfo.getPath());
                // A zero result counts as a failed lookup and leaves the item's stored duration
                // unchanged; the task always returns null.
                if (duration != 0) {
                    trackInfo.setDefaultDuration(duration);
                }
                return null;
            }
            default:
                throw new IllegalStateException("unknown mode " + this.mode);
        }
    }

    @Override
    public void onCancelled(Object obj) {
        switch (mode) {
            case 0:
                super.onCancelled(obj);
                break;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        switch (mode) {
            case 0: {
                ActionRunnable action;

                // If target was never set, the task finishes without notifying anyone.
                if ((action = (ActionRunnable) this.target) != null) {
                    action.run();
                }
                break;
            }
        }
    }
}
