/*
 * Decides whether the rating prompt may appear, using values MathUtils stores under rate_* keys,
 * and sends submitted ratings to Analytics. ActionClickListener writes the feedback keys that
 * shouldShow later checks against this version.
 */
package ui;

import callbacks.ActivityResultHandler;

import app.media2.Analytics;

import app.core.MathUtils;

import android.content.Context;

import java.util.HashMap;

public final class RateState {
    public int version; // Version code
    public boolean isGooglePlay;
    /**
     * Only checked for null, to decide whether reportRating sends anything.
     */
    public ActivityResultHandler callback;
    public Runnable onRated;

    public boolean shouldShow(Context context) {
        // rate_show defaults to true, and false blocks the prompt outright.
        boolean allow = (boolean) MathUtils.get(context.getApplicationContext(), "rate_show", true);
        if (!allow) {
            return false;
        }
        long ct = System.currentTimeMillis();
        // The cooldown applies only when the stored feedback version equals this one, so a new
        // version code skips it.
        if (version == (int) MathUtils.get(context, "rate_feedback_version", 0)) {
            // Show again if feedback time met
            int time = (int) MathUtils.get(context, "rate_feedback_count", 0);
            long duration;
            // Count 0 means no wait, count 1 means 7 days (604,800,000 ms), and 2 or more means 30
            // days.
            switch (time) {
                case 0:
                    duration = 0; // No wait the first time
                    break;
                case 1:
                    duration = 7 * 24 * 3600 * 1000L; // 1 week
                    break;
                default:
                    duration = 30 * 24 * 3600 * 1000L; // 30 days
            }
            // For example, count 1 and feedback 3 days ago gives 3 days < 7, so the prompt is
            // suppressed.
            if (ct - (long) MathUtils.get(context, "rate_feedback_time", 0L) < duration) {
                return false;
            }
        }
        boolean rateClicked = (boolean) MathUtils.get(context, "rate_clicked", false);
        if (rateClicked) {
            // Within 2 days (172,800,000 ms) of rate_time_last after a click, the prompt is
            // suppressed.
            if (ct - (long) MathUtils.get(context, "rate_time_last", 0L) < 24 * 3600 * 1000L * 2) { // 2 days
                return false;
            }
        }
        // Cleared on every true result, so the two-day check applies only until the prompt next
        // shows.
        MathUtils.put(context, "rate_clicked", false);
        return true;
    }

    public void reportRating(float rating) {
        if (callback != null) {
            int version = this.version;
            boolean isGP = this.isGooglePlay;
            HashMap<String, Object> mEvents = new HashMap<>();
            // All values go to Analytics as strings.
            mEvents.put("rating", rating + "");
            mEvents.put("versionCode", version + "");
            mEvents.put("isGP", isGP + "");
            mEvents.put("dialog_style", "customize");
            // Log the rating event
            Analytics.sendEvent(mEvents, "rate_us");
        }
    }

}
