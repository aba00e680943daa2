package app.push2;

import android.content.Context;

/**
 * Kept by the push manager with the application context it was made with, for posting push
 * notifications.
 */
public final class MessageNotifier {
    public final Context context;

    public MessageNotifier(Context context) {
        this.context = context;
    }
}
