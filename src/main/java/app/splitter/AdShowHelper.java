package app.splitter;

import android.app.Activity;

/**
 * Shows an interstitial placement and then runs next (at once when there is no ad to show).
 */
public final class AdShowHelper {
    private AdShowHelper() {
    }

    public static void showInterstitial(Activity activity, String pid, Runnable next) {
        CloseableKt.showThen(activity, pid, next);
    }
}
