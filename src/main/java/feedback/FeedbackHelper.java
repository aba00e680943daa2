/*
 * Opens FeedbackActivity through the static showFeedback, which ignores a null context; the
 * singleton instance holds no state of its own.
 */
package feedback;

import android.content.Context;
import android.content.Intent;

import com.dorvirix.feedbacklib.activity.FeedbackActivity;

/**
 * Entry point of the feedback library for the app: opens the feedback form.
 */
public final class FeedbackHelper {
    private static final FeedbackHelper INSTANCE = new FeedbackHelper();

    private FeedbackHelper() {
    }

    public static FeedbackHelper getInstance() {
        return INSTANCE;
    }

    public static void showFeedback(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, FeedbackActivity.class);
        // A non-Activity context, such as the application context, has no task to join, so the
        // activity must start in a new task.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
