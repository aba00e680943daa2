package app.storage;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

import model.FeedbackMessage;

/**
 * Posts to an existing feedback thread (feedId). A message waits in pendingMessages under the
 * post's requestId and is marked sent (state 0) or failed (state 16) when the answer arrives.
 */
public final class FeedSession extends FeedbackRequest {

    public String feedId;
    public final HashMap<Integer, FeedbackMessage> pendingMessages = new HashMap<>();
    public MessageStore store;

    @Override
    public void onResponse(int id, TreeMap<String, String> fields, JSONObject data) {
        FeedbackMessage message = pendingMessages.remove(id);
        if (message != null) {
            message.state = data != null ? 0 : 16;
        }
        if (store != null) {
            store.save();
            store.notifyListeners();
        }
    }
}
