/*
 * Static shortcuts the music preview uses for its ads, forwarding to AdSlots and CloseableKt.
 * isAdAvailable is false whenever ads are disabled, because AdSlots.isLoaded checks that first.
 */
package app.splitter;

import android.app.Activity;
import android.view.ViewGroup;

import com.dorvirix.mediation.sdk.distribution.AdEventListener;

/**
 * The music preview's rewarded and banner ads, handed to the mediation SDK through CloseableKt.
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static boolean isAdAvailable(String placement) {
        return AdSlots.isLoaded(placement);
    }

    public static boolean isAdDisabled() {
        return CloseableKt.isAdsDisabled();
    }

    public static void loadAd(String placement, AdEventListener listener) {
        CloseableKt.loadAd(placement, listener);
    }

    public static void showAd(Activity activity, ViewGroup container, String placement) {
        CloseableKt.showAd(activity, container, placement);
    }

    /**
     * A banner goes through the same AdLog.showPlacement call as showAd, with no container.
     */
    public static void showBanner(Activity activity, String placement) {
        CloseableKt.showBanner(activity, null, placement);
    }
}
