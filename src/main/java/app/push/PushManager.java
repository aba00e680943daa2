package app.push;

import android.content.Context;

import app.push2.MessageHandler;
import app.push2.MessageNotifier;

import com.google.android.gms.tasks.OnSuccessListener;

import prefs.PreferenceStore;

/**
 * The push manager's state, set up by App.onCreate: the application context, the "message_online"
 * preferences, the message handler, the notifier and the listener told of the push token.
 * PushHolder.manager and PushHolder.instance are the one TokenManager that extends it.
 */
public abstract class PushManager {

    public Context context;

    public PreferenceStore preferenceStore;

    public MessageHandler messageHandler;

    public MessageNotifier messageNotifier;

    public OnSuccessListener tokenListener;

    /**
     * A positive value lets a message show outside its daily window (see MessageHandler.tryShow).
     */
    public long showTimeOverride;

    public void setTokenListener(OnSuccessListener listener) {
        this.tokenListener = listener;
    }
}
