package app.splitter;

import android.app.Activity;

/**
 * Decides whether an ad may be shown now: never to a paid user, nor on a finishing screen.
 */
public final class AdGate {
    private AdGate() {
    }

    public static boolean isBlocked() {
        return CloseableKt.isAdsDisabled();
    }

    public static boolean canShow(Activity activity) {
        return !isBlocked() && activity != null && !activity.isFinishing();
    }
}
