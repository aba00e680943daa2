package audio.util;

/**
 * Merged holder; kind tells the role: 9 the time source of push messages (MessageHandler), 27 and
 * 28 the locks of the analytics store (EventDao, Analytics), 24 a session entry holder.
 * The instance itself is the lock object where it is used as one.
 */
public final class AdSessionHost {
    public final int kind;

    public AdSessionHost(int kind) {
        this.kind = kind;
    }
}
