package app.ui;

import android.app.Activity;

import feedback.FeedbackHelper;

/**
 * Follows up a low "rate us" answer (the rate prompt's onRated, ActivityTask): attach opens the
 * feedback form on top of the given activity, so the user can say what is wrong.
 */
public final class ActivityHelper {
    private static final ActivityHelper INSTANCE = new ActivityHelper();

    private ActivityHelper() {
    }

    public static ActivityHelper getInstance() {
        return INSTANCE;
    }

    public static void attach(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FeedbackHelper.showFeedback(activity);
    }
}
