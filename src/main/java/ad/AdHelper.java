package ad;

import android.app.Activity;

import helper.ActivityHelper;

/** The "remove ads" menu entry: it leads to the subscription screen. */
public final class AdHelper {
    private static final AdHelper INSTANCE = new AdHelper();

    private AdHelper() {
    }

    public static AdHelper getInstance() {
        return INSTANCE;
    }

    public static void open(Activity activity) {
        ActivityHelper.openPremium(activity, "remove_ads");
    }
}
