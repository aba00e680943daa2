/*
 * Handles clicks for several screens, choosing the behaviour by kind. Kind 0 records a rating,
 * runs the shared RateState callback and reports the rating. The other kinds just finish their
 * activity.
 */
package ui;

import app.core.MathUtils;

import android.content.Context;
import android.view.View;


import com.dotacamp.ratelib.RateDialogActivity;
import com.dorvirix.feedbacklib.activity.ConversationActivity;
import com.dorvirix.feedbacklib.activity.MessageActivity;
import com.dorvirix.musiclib.ui.MusicListActivity;




public final class ActionClickListener implements View.OnClickListener {
    /**
     * 0 is the rating activity, 1 the music list, 4 the conversation, and any other value the
     * message activity. target must be the matching type, or the cast throws.
     */
    public final int kind;
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The clicked view's tag must hold an Integer.
                int rating = (Integer) view.getTag();
                RateState rateState = RateDialog.rateState;
                RateDialogActivity activity = (RateDialogActivity) this.target;
                Context appContext = activity.getApplicationContext();
                // These keys feed RateState.shouldShow. A first rating moves the count from 0 to
                // 1, so the next prompt for this version waits a week.
                MathUtils.put(appContext, "rate_feedback_version", rateState.version);
                MathUtils.put(appContext, "rate_feedback_time", System.currentTimeMillis());
                MathUtils.put(appContext, "rate_feedback_count",
                        ((Integer) MathUtils.get(appContext, "rate_feedback_count", 0)).intValue() + 1);
                Runnable onRated = rateState.onRated;
                if (onRated != null) {
                    onRated.run();
                }
                activity.finish();
                // The int rating widens to float and reaches Analytics only when a callback is
                // set.
                rateState.reportRating(rating);
                return;
            case 1:
                ((MusicListActivity) this.target).finish();
                return;
            case 4:
                ((ConversationActivity) this.target).finish();
                return;
            default:
                ((MessageActivity) this.target).finish();
        }
    }
}
