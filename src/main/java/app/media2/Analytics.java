/*
 * Builds analytics events as maps of named values, converts each map to a Bundle in sendEvent and
 * hands it to EventCallbacks.logger under an event name. Besides the logging helpers, it starts
 * the remote config fetch and decides, through the shared rateDialogPending flag and stored
 * preferences, whether to log the rate_us event. The SessionState in tracker is shared state that
 * ServerTimeSync writes its time offset into.
 */
package app.media2;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import app.analytics.AnalyticsLogger;
import app.common.SessionState;
import app.core.MathUtils;
import app.download2.AppExecutors;
import app.download2.FileUtils;
import app.events.EventCallbacks;
import app.firebase.RemoteConfigHolder;
import app.firebase.RemoteConfigWrapper;

public abstract class Analytics {
    /**
     * tracker and instance refer to the same SessionState object.
     */
    public static final SessionState tracker = new SessionState();
    public static final SessionState instance = tracker;
    /**
     * Consumed by checkRatePrompt: the first call with a non-null activity resets it to false.
     */
    public static boolean rateDialogPending = false;
    /** Set while the rate prompt opened from settings is pending. */
    public static boolean codeVerified;

    /** Logs a file opened from another app; the same event as logOpenBySystem2. */
    public static void logOpenBySystem(int fileCnt, String type, String screenName) {
        logOpenBySystem2(fileCnt, type, screenName);
    }

    public static void logOpenBySystem2(int fileCnt, String type, String screenName) {
        HashMap<String, Object> params = new HashMap<>();
        // The count is stored as a String, so sendEvent puts it with putString rather than putInt.
        params.put("file_count", "" + fileCnt);
        // When screenName is null the file_type key is omitted instead of being stored as null.
        if (screenName != null) {
            params.put("file_type", FileUtils.getExtension(screenName));
        }
        params.put("action", type);
        sendEvent(params, "open_by_system");
    }

    public static void logSpleeterAudio(String path, int stemType, float startS, float durationS, float speed, float totalDurationS, boolean success) {
        // A null path drops the event entirely, since the extension cannot be read.
        if (path == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("file_type", FileUtils.getExtension(path));
        // The underscore prefix makes the value a String, for example stemType 2 becomes "_2".
        params.put("stemType", "_" + stemType);
        params.put("startS", "" + startS);
        params.put("durationS", "" + durationS);
        params.put("speed", "" + speed);
        params.put("totalDurationS", "" + totalDurationS);
        if (success) {
            params.put("result", "success");
        } else {
            params.put("result", "fail");
        }
        sendEvent(params, "spleeter_audio");
    }

    public static void logSubscriptionCancel(int state, int ackState, String autoRenewing) {
        HashMap<String, Object> params = new HashMap<>(3);
        // States are sent as prefixed strings, for example state 1 and ackState 0 become "#1" and
        // "#0".
        params.put("paymentState", "#" + state);
        params.put("acknowledgementState", "#" + ackState);
        params.put("autoRenewing", autoRenewing);
        sendEvent(params, "cancel_subs");
    }

    public static void sendEvent(HashMap<String, Object> params, String name) {
        AnalyticsLogger analytics = EventCallbacks.logger;
        Bundle bundle = new Bundle();
        // Integer, Long and Boolean values keep their Bundle types; any other non-null value is
        // stored via toString and null values are skipped. Every caller here passes Strings, so in
        // practice all values go in as strings.
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof Integer) {
                bundle.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                bundle.putLong(key, ((Long) value).longValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, ((Boolean) value).booleanValue());
            } else if (value != null) {
                bundle.putString(key, value.toString());
            }
        }
        analytics.logEvent(name, bundle);
    }

    public static void fetchRemoteConfig() {
        AppInfo manager = AppInfo.INSTANCE;
        // The StartupTask is queued on the shared executor before the fetch begins. Only
        // exceptions thrown synchronously by fetchAndActivate are caught here; they are printed,
        // not rethrown.
        AppExecutors.executor.execute(new StartupTask(manager, 1));
        RemoteConfigWrapper firebaseRemoteConfig = RemoteConfigHolder.config;
        try {
            firebaseRemoteConfig.remoteConfig.fetchAndActivate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkRatePrompt(FragmentActivity activity) {
        // The flag is cleared before the checks below, so a pending prompt is evaluated once even
        // when no event is logged.
        if (activity != null && rateDialogPending) {
            rateDialogPending = false;
            Long timestamp = (Long) MathUtils.getPref(
                activity.getApplicationContext(), "rate_timestamp", 0L);
            // A stored timestamp of 0 means none was recorded. The event fires only if more than
            // 10000 ms have passed and rate_clicked is true; a timestamp 12000 ms old passes, one
            // 8000 ms old does not.
            if (timestamp != 0L && System.currentTimeMillis() - timestamp > 10000L
                && (Boolean) MathUtils.getPref(activity.getApplicationContext(),
                    "rate_clicked", Boolean.FALSE)) {
                // rate_show is set to false in the same step that logs rate_us.
                MathUtils.putPref(activity.getApplicationContext(),
                    "rate_show", Boolean.FALSE);
                HashMap<String, Object> params = new HashMap<>();
                params.put("wait_time", "10S");
                sendEvent(params, "rate_us");
            }
        }
    }
}
