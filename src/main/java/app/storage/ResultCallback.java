package app.storage;

/**
 * Told when a feedback request or a conversation refresh has a result.
 */
public interface ResultCallback {

    void onResult(Object data);
}
