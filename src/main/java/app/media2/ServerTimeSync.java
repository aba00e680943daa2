/*
 * A download status listener whose only work is in onStart for mode 0. There it reads a "unixtime"
 * value in seconds from a JSON response and stores in Analytics.tracker the offset between server
 * time in milliseconds and SystemClock.elapsedRealtime, together with the wall-clock time of the
 * sync. Every other mode and onFinish return without doing anything.
 */
package app.media2;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import app.download2.DownloadStatusListener;

public final class ServerTimeSync implements DownloadStatusListener {
    public final int mode;

    public ServerTimeSync(int mode) {
        this.mode = mode;
    }

    private final void logVerbose(int size, String response) {
    }

    private final void logInfo(int size, String response) {
    }

    private final void logWarning(int size, String response) {
    }

    @Override
    public final void onStart(int size, String response) {
        switch (this.mode) {
            case 0:
                try {
                    // A missing key, or a value of 0, leaves the stored offset and sync time
                    // unchanged.
                    long unixtime = new JSONObject(response).optLong("unixtime", 0);
                    if (unixtime != 0) {
                        // For example, unixtime 1000 s gives 1000000 ms, and with elapsedRealtime
                        // 5000 the offset is 995000; adding it to a later elapsedRealtime reading
                        // gives server time in ms.
                        Analytics.tracker.serverTimeOffset = (unixtime * 1000) - SystemClock.elapsedRealtime();
                        Analytics.tracker.lastSyncTime = System.currentTimeMillis();
                        return;
                    }
                    return;
                } catch (JSONException e) {
                    // A malformed response is printed and leaves the tracker unchanged.
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onFinish(int size, String response) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }
}
