package app.splitter;

import android.app.Activity;

import com.dorvirix.mediation.sdk.distribution.AdLog;

/**
 * Screen-side ad slot calls: is a placement's ad loaded, show it, forget its listener.
 */
public final class AdSlots {
    private AdSlots() {
    }

    /** The id the music library is initialized with (see AdManager.resolveToken). */
    public static Object getConfig(android.content.Context context) {
        return AdManager.resolveToken(context);
    }

    public static boolean isLoaded(String pid) {
        return !CloseableKt.isAdsDisabled() && AdLog.isPlacementLoaded(pid);
    }

    public static void show(Activity activity, String pid) {
        CloseableKt.showAd(activity, pid);
    }

    public static void destroy(String pid) {
        CloseableKt.releaseAd(pid);
    }
}
