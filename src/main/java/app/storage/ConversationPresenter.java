package app.storage;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.files.AppStorage;
import model.Conversation;

/**
 * State of the feedback conversation screen: the user's feedback threads (kept in the feedback
 * folder under "feeds"), the screens told when they
 * change, and the handler and poll task (a PollTask kind 27) that refresh them while the screen is
 * started.
 */
public final class ConversationPresenter {

    public final int kind;
    public Handler handler;
    public Object pollTask;
    public List items;
    public Object listeners;

    public ConversationPresenter(int kind) {
        this.kind = kind;
    }

    /**
     * Reloads the saved threads, newest update first, and tells every registered screen.
     */
    public final void refresh() {
        ArrayList loaded = new ArrayList();
        File[] files = feedsDir().listFiles();
        if (files != null) {
            for (File file : files) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    loaded.add((Conversation) in.readObject());
                } catch (Exception e) {
                    Log.w("ConversationPresenter", "read " + file, e);
                }
            }
        }
        Collections.sort(loaded, (a, b) -> Long.compare(((Conversation) b).updateTime, ((Conversation) a).updateTime));
        items = loaded;
        notifyListeners();
    }

    /** Keeps a thread so the conversation list shows it. */
    public static void save(Conversation conversation) {
        File dir = feedsDir();
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, String.valueOf(conversation.feedId))))) {
            out.writeObject(conversation);
        } catch (Exception e) {
            Log.w("ConversationPresenter", "save " + conversation.feedId, e);
        }
    }

    private static File feedsDir() {
        return new File(AppStorage.getInstance().getRootDir(), "feeds");
    }

    /**
     * Tells every registered screen that the threads may have changed.
     */
    public final void notifyListeners() {
        if (listeners == null) {
            return;
        }
        // A copy, so a listener may unregister itself while being told.
        for (Object listener : new ArrayList((ArrayList) listeners)) {
            ((ResultCallback) listener).onResult(items);
        }
    }
}
