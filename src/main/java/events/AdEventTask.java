package events;

import com.dorvirix.mediation.sdk.distribution.AdAdapter;
import com.dorvirix.mediation.sdk.distribution.AdEventListener;
import com.dorvirix.mediation.sdk.distribution.Placement;

import listener.AdError;
import listener.EventListener2;

/**
 * An ad event posted on the placement's handler, for the placement's callback and its
 * EventListener2. The kind picks the event: a show failure (17), a click, a close, a paid event,
 * a skip or a countdown tick. Skip and tick have no listener method, so they only carry data.
 */
public final class AdEventTask implements Runnable {
    public static final int KIND_CLICK = 0;
    public static final int KIND_CLOSE = 1;
    public static final int KIND_SKIP = 2;
    public static final int KIND_TICK = 3;
    public static final int KIND_PAID = 12;
    public static final int KIND_SHOW_FAILURE = 17;

    public final int kind;
    public final Placement placement;
    public final AdEventListener callback;
    public final AdAdapter adapter;
    public final String message;
    public final boolean flag;
    public final long millis;
    public final AdError value;

    private AdEventTask(int kind, Placement placement, AdEventListener callback, AdAdapter adapter,
            String message, boolean flag, long millis, AdError value) {
        this.kind = kind;
        this.placement = placement;
        this.callback = callback;
        this.adapter = adapter;
        this.message = message;
        this.flag = flag;
        this.millis = millis;
        this.value = value;
    }

    /** A show failure (kind 17) with its message. */
    public AdEventTask(Placement placement, AdEventListener callback, AdAdapter adapter, String message, int kind) {
        this(kind, placement, callback, adapter, message, false, 0L, null);
    }

    /** A click. */
    public AdEventTask(Placement placement, AdEventListener callback, AdAdapter adapter) {
        this(KIND_CLICK, placement, callback, adapter, null, false, 0L, null);
    }

    /** A close; the flag says the user closed it with the template's own exit button. */
    public AdEventTask(Placement placement, AdEventListener callback, AdAdapter adapter, boolean flag) {
        this(KIND_CLOSE, placement, callback, adapter, null, flag, 0L, null);
    }

    /** A paid event with its value. */
    public AdEventTask(int kind, Placement placement, AdError value) {
        this(kind, placement, null, null, null, false, 0L, value);
    }

    /** A skip. */
    public AdEventTask(AdEventListener callback, AdAdapter adapter) {
        this(KIND_SKIP, null, callback, adapter, null, false, 0L, null);
    }

    /** A countdown tick with the time left. */
    public AdEventTask(AdEventListener callback, AdAdapter adapter, long millisUntilFinished) {
        this(KIND_TICK, null, callback, adapter, null, false, millisUntilFinished, null);
    }

    @Override
    public void run() {
        EventListener2 listener = placement == null ? null : placement.listener;
        switch (kind) {
            case KIND_SHOW_FAILURE:
                // The show did not happen: the callback hears it as a rejected show.
                if (callback != null) {
                    callback.onShowRejected(adapter);
                }
                if (listener != null) {
                    listener.onAdReward(placement.pid, message);
                }
                break;
            case KIND_CLICK:
                if (listener != null) {
                    listener.onAdClicked(placement.pid);
                }
                break;
            case KIND_CLOSE:
                if (callback != null) {
                    callback.onLoadComplete(flag);
                }
                if (listener != null) {
                    listener.onAdDismissed(placement.pid);
                }
                break;
            case KIND_PAID:
                if (listener != null) {
                    listener.onAdLoaded(placement.pid, value);
                }
                break;
            default:
                break;
        }
    }
}
