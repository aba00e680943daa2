package app.core;

/**
 * An R8-merged plain holder; the kind given at construction says what its slots hold:
 * 5 the push notifier (manager: NotificationManager, channelId), 6 the recorder's sample buffer
 * (amplitudes, samples: ArrayLists), 24 a filled highlight (paint: Paint, rect: Rect).
 */
public final class BillingSetupHolder {
    public final int kind;
    public final boolean flag;

    public Object manager;
    public Object channelId;

    public Object amplitudes;
    public Object samples;

    public Object paint;
    public Object rect;

    public BillingSetupHolder(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    public BillingSetupHolder(int kind) {
        this(kind, false);
    }
}
