/*
 * Wraps one listener with its pending event buffer and two flags that EventManager and
 * ListenerDispatcher use. Equality and hash use only the wrapped listener, so a set holds at most
 * one holder per listener.
 */
package app.core2;

import app.media3.MediaConverter;

public final class ListenerHolder {
    public MediaConverter events;
    public final Object listener;
    public boolean needsDispatch;
    public boolean released;

    public ListenerHolder(Object obj) {
        this.listener = obj;
        this.events = new MediaConverter(6);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ListenerHolder.class != obj.getClass()) {
            return false;
        }
        return this.listener.equals(((ListenerHolder) obj).listener);
    }

    @Override
    public final int hashCode() {
        return this.listener.hashCode();
    }
}
