/*
 * Passes the screens' placement calls to the ad layer. isEnabled asks AdSlots whether the id is
 * loaded, and show and showThen hand the activity and id to CloseableKt unchanged.
 */
package app.splitter;

import android.app.Activity;
import android.content.Context;

import com.dorvirix.mediation.sdk.distribution.AdLog;

/**
 * Screen-side placement calls: preload, check, show, or show and then go on.
 */
public final class PlacementManager {
    private PlacementManager() {
    }

    public static boolean isEnabled(String pid) {
        return AdSlots.isLoaded(pid);
    }

    public static void preload(Context context, String pid) {
        // When CloseableKt reports ads disabled, preload does nothing, so no placement is
        // requested.
        if (!CloseableKt.isAdsDisabled()) {
            AdLog.loadPlacement(context, pid);
        }
    }

    public static void show(Activity activity, String pid) {
        CloseableKt.showAd(activity, pid);
    }

    public static void showThen(Activity activity, String pid, Runnable next) {
        CloseableKt.showThen(activity, pid, next);
    }
}
