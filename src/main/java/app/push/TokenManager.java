package app.push;

import app.listeners.BillingClientWrapper;
import app.push2.MessageHandler;
import app.push2.TaskCompleteListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

public final class TokenManager extends PushManager {

    public int state;

    /** The message handler that App sets up (PushManager.messageHandler), as the limited sale reads it. */
    public MessageHandler getSettings() { return messageHandler; }

    public app.push2.PushHolder pushCallbacks;

    public BillingClientWrapper tokenHandler;

    /**
     * Hands the push token to the callback. Does nothing, and never calls the callback, when no
     * tokenHandler is set.
     */
    public void requestToken(final OnSuccessListener onSuccessCallback) {

        final BillingClientWrapper tokenHandler = this.tokenHandler;
        if (tokenHandler == null) {
            return;
        }

        // Fall back to the token cached in the preferences.
        if ((String) tokenHandler.token == null) {
            SharedPreferences preferences = (SharedPreferences) tokenHandler.preferences;
            if (preferences != null) {
                // Storing the result on the handler lets later calls skip the preferences read.
                tokenHandler.token = preferences.getString("msg_token", null);
            }
        }

        String token = (String) tokenHandler.token;

        // Only whether a token exists is logged, never its value.
        Log.e("SPush", "TokenHandler getToken token=" + (token == null ? "null" : "<redacted>"));

        // Without a token, the request goes to Firebase and the callback runs when the task
        // completes. A known token is passed to the callback at once, on the caller's thread.
        if (token == null) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener (new TaskCompleteListener(tokenHandler, onSuccessCallback));
        } else {
            onSuccessCallback.onSuccess(token);
        }
    }

    /**
     * The last step of App's push setup: the token holder (kept with the app's context; the
     * messaging service hands it new tokens) and the topic list (the "subscribes" entries of the
     * push preferences) are made, then the token listener is asked for the token at once.
     */
    @Override
    public void setTokenListener(OnSuccessListener listener) {
        super.setTokenListener(listener);
        if (context != null) {
            tokenHandler = new BillingClientWrapper(context);
        }
        if (preferenceStore != null && preferenceStore.preferences != null) {
            pushCallbacks = new app.push2.PushHolder(preferenceStore.preferences);
        }
        requestToken(listener);
    }

    public Context getContext() {
        return context;
    }
}
