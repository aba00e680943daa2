package app.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.Calendar;

import app.dialogs.IncentiveAdDialog;
import app.media2.Analytics;
import app.splitter.CloseableKt;
import audio.util.AppUtils;
import clock.TimeSource;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;

/**
 * Tracks the free tier's use of the splitter against the app clock: the time of the last free
 * split is stored under a time key (app clock) and an uptime key (elapsedRealtime), and the count
 * of free results under "k_day_fr_count". A split counts as "today" when both agree that it
 * happened on the current day, so moving the device clock does not reset the quota.
 */
public class SessionState extends TimeSource
{
    /** Free splits allowed per day. */
    public static final int DAILY_FREE = 1;

    /** True when the last free split recorded under these keys happened today. */
    public boolean check(String timeKey, String uptimeKey)
    {
        SharedPreferences prefs = AppUtils.getPrefs();
        if (prefs == null) return false;
        long last = prefs.getLong(timeKey, 0L);
        long lastUptime = prefs.getLong(uptimeKey, 0L);
        if (last == 0L) return false;
        long uptime = SystemClock.elapsedRealtime();
        // Since the last boot the uptime is exact; a reboot leaves only the stored time.
        if (uptime >= lastUptime && uptime - lastUptime < 86_400_000L)
        {
            return sameDay(now() - (uptime - lastUptime), now());
        }
        return sameDay(last, now());
    }

    /** True when today's free results have reached DAILY_FREE. */
    public boolean isExceeded()
    {
        SharedPreferences prefs = AppUtils.getPrefs();
        return prefs != null && prefs.getInt("k_day_fr_count", 0) >= DAILY_FREE;
    }

    /** An interstitial is due once the free user has already split today. */
    public boolean canShowInterstitial(String timeKey, String uptimeKey)
    {
        return check(timeKey, uptimeKey);
    }

    /** Shows the placement's interstitial when one is loaded, then runs the next step. */
    public void showInterstitial(Activity activity, Runnable next, int adUnitRes, String placement)
    {
        CloseableKt.showThen(activity, placement, next);
    }

    /**
     * The feature is for subscribers: the watch-an-ad-or-upgrade dialog tells so, and a watched ad
     * runs the action.
     */
    public void showUpgrade(Activity activity, Runnable onUnlocked, int titleRes, String placement)
    {
        IncentiveAdDialog dialog = new IncentiveAdDialog((BaseActivity) activity);
        dialog.messageView.setText(titleRes);
        dialog.pendingAction = onUnlocked;
        ((BaseActivity) activity).showDialog(dialog.dialog);
    }

    public void fetchRemoteConfig()
    {
        Analytics.fetchRemoteConfig();
    }

    private static boolean sameDay(long a, long b)
    {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
