package app.storage;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.files.AppStorage;
import model.Conversation;
import model.FeedbackMessage;

/**
 * The messages of one feedback thread: the thread's first message, then every message added since
 * (kept in the feedback folder under "messages/<feedId>"). Screens in listeners are told when the
 * list changes; session posts new messages to the thread.
 */
public final class MessageStore {

    private static final String TAG = "MessageStore";

    public final Context context;
    public final Conversation conversation;
    public final List messages = new ArrayList();
    public final List listeners = new ArrayList();
    public final FeedSession session = new FeedSession();

    public MessageStore(Context context, Conversation conversation) {
        this.context = context;
        this.conversation = conversation;
    }

    /** Reloads the thread and tells the listeners. */
    public final void refresh() {
        messages.clear();
        if (conversation != null) {
            messages.add(new FeedbackMessage(0, conversation.createTime, 0, conversation.content));
            try {
                File file = messagesFile();
                if (file.exists()) {
                    JSONArray saved = new JSONArray(readText(file));
                    for (int i = 0; i < saved.length(); i++) {
                        JSONObject m = saved.getJSONObject(i);
                        messages.add(new FeedbackMessage(m.getInt("type"), m.getLong("time"), m.getInt("state"), m.getString("content")));
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "read messages", e);
            }
        }
        notifyListeners();
    }

    /** Points the session at this thread before a message is posted. */
    public final void prepareSend() {
        session.feedId = conversation == null ? null : conversation.feedId;
        session.store = this;
    }

    /** Adds a message (null adds nothing) and tells the listeners either way. */
    public final void addMessage(FeedbackMessage message) {
        if (message != null) {
            messages.add(message);
            save();
        }
        notifyListeners();
    }

    public final void notifyListeners() {
        for (Object listener : new ArrayList(listeners)) {
            ((ResultCallback) listener).onResult(messages);
        }
    }

    /** Writes every message after the thread's first one. */
    final void save() {
        if (conversation == null) {
            return;
        }
        try {
            JSONArray saved = new JSONArray();
            for (int i = 1; i < messages.size(); i++) {
                FeedbackMessage m = (FeedbackMessage) messages.get(i);
                saved.put(new JSONObject().put("type", m.type).put("time", m.time).put("state", m.state).put("content", m.content));
            }
            File file = messagesFile();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(saved.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.w(TAG, "save messages", e);
        }
    }

    private File messagesFile() {
        return new File(new File(AppStorage.getInstance().getRootDir(), "messages"), String.valueOf(conversation.feedId));
    }

    static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int read;
            while (off < bytes.length && (read = in.read(bytes, off, bytes.length - off)) != -1) {
                off += read;
            }
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        }
    }
}
