package clock;

import android.os.SystemClock;

/**
 * The app's clock. Once the server time has been fetched, serverTimeOffset maps the device's
 * uptime onto it, so changing the device clock does not move it; before that it is the wall clock.
 */
public class TimeSource
{
    /** Server time minus elapsedRealtime, in ms; 0 until synced. */
    public long serverTimeOffset;
    /** Wall-clock time of the last server sync; 0 = never. */
    public long lastSyncTime;

    public long now()
    {
        if (serverTimeOffset == 0) return System.currentTimeMillis();
        return SystemClock.elapsedRealtime() + serverTimeOffset;
    }
}
