package app.message;

/**
 * A topic subscription kept by the push subscription list (app.push2.PushHolder type 1), stored as
 * "id&topic&extra".
 */
public final class PushTask {
    public final int id;
    public final String topic;
    public final String extra;
    /** Told when the subscription request completes; cleared once it has. */
    public Object listener;

    public PushTask(int id, String topic, String extra) {
        this.id = id;
        this.topic = topic;
        this.extra = extra;
    }
}
