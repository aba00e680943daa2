package app.payload;

/**
 * One stored push message (table "push_data"): its type and its JSON content. Passed from the
 * messaging service to the push thread, which stores, replaces or deletes it by type.
 */
public class PushMessage {
    public String type;
    public String content;

    public PushMessage() {
    }

    public PushMessage(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "PushMessage{type=" + type + ", content=" + content + "}";
    }
}
