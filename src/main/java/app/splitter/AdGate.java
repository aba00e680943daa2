package app.splitter;

import android.app.Activity;

/**
 * Decides whether an ad may be shown now. The ad SDKs here are stand-ins that load nothing, so
 * showing is always blocked and callers take their no-ad path.
 */
public final class AdGate {
    private AdGate() {
    }

    public static boolean isBlocked() {
        return true;
    }

    public static boolean canShow(Activity activity) {
        return !isBlocked() && activity != null && !activity.isFinishing();
    }
}
