package app.splitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Ad steps around screen actions and the app's user id. The ad stand-ins load nothing, so the
 * action behind an ad runs at once; the splash placement is loaded through the mediation SDK.
 */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static void showAdThenRun(Activity activity, String placement, Runnable action) {
        action.run();
    }

    public static void analytics(Activity activity, String placement) {
        Log.i("Ads", "placement " + placement + " on " + activity.getClass().getSimpleName());
    }

    /** Sets the listener of the splash placement and loads it (the ad stand-ins load nothing). */
    public static void loadSplashAd(String placement, Object listener) {
        CloseableKt.setAdListener(placement, (com.dorvirix.mediation.sdk.distribution.AdEventListener) listener);
        com.dorvirix.mediation.sdk.distribution.AdLog.loadPlacement(null, placement);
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
