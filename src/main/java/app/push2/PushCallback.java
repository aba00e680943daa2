package app.push2;

/**
 * A MessageCallback queued on AppUtils' global push thread (AppUtils.postMessage).
 */
public interface PushCallback extends MessageCallback {
}
