package app.splitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Ad steps around screen actions and the app's user id: a loaded placement is shown before the
 * action, which runs once the ad is done (at once when nothing is loaded).
 */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static void showAdThenRun(Activity activity, String placement, Runnable action) {
        CloseableKt.showThen(activity, placement, action);
    }

    public static void analytics(Activity activity, String placement) {
        Log.i("Ads", "placement " + placement + " on " + activity.getClass().getSimpleName());
    }

    /** Sets the listener of the splash placement and loads it. */
    public static void loadSplashAd(String placement, Object listener) {
        CloseableKt.loadAd(placement, (com.dorvirix.mediation.sdk.distribution.AdEventListener) listener);
    }

    /** A random id made on first use and kept in the app's preferences. */
    public static synchronized String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        String id = prefs.getString("k_user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("k_user_id", id).apply();
        }
        return id;
    }
}
