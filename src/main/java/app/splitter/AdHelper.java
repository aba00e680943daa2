package app.splitter;

import android.app.Activity;

/**
 * The music preview's rewarded and banner ads. The ad SDKs are stand-ins that load nothing: no ad
 * is available, ads count as disabled, and load/show requests do nothing.
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static boolean isAdAvailable(String placement) {
        return false;
    }

    public static boolean isAdDisabled() {
        return true;
    }

    public static void loadAd(String placement, Object listener) {
    }

    public static void showAd(Activity activity, Object container, String placement) {
    }

    public static void showBanner(Activity activity, Object container) {
    }
}
