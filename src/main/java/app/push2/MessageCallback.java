package app.push2;

/**
 * Receives one message from the push handlers (app.worker.MessageHandler): the code and its
 * payload.
 */
public interface MessageCallback {
    void onMessage(int what, Object obj);
}
