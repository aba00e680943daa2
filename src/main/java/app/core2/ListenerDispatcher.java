/*
 * Runs the dispatch message that EventManager.flush posts. Each live holder with pending events
 * has them built into one EventData. Its buffer is replaced with a fresh one and its flag is
 * cleared before the invoker is called.
 */
package app.core2;

import android.os.Handler;
import android.os.Message;

import app.common.EventData;
import app.media3.MediaConverter;

import java.util.Iterator;

public final class ListenerDispatcher implements Handler.Callback {
    public final EventManager manager;

    public ListenerDispatcher(EventManager eventManager) {
        this.manager = eventManager;
    }

    @Override
    public final boolean handleMessage(Message message) {
        EventManager eventManager = this.manager;
        Iterator it = eventManager.listeners.iterator();
        while (it.hasNext()) {
            ListenerHolder listenerHolder = (ListenerHolder) it.next();
            if (!listenerHolder.released && listenerHolder.needsDispatch) {
                EventData eventData = listenerHolder.events.build();
                // The buffer and flag are reset before invoking, so anything added during the call
                // goes into a new batch.
                listenerHolder.events = new MediaConverter(6);
                listenerHolder.needsDispatch = false;
                eventManager.invoker.invoke(listenerHolder.listener, eventData);
            }
            // Stop early when another dispatch message is already queued.
            if (eventManager.handler.handler.hasMessages(1)) {
                return true;
            }
        }
        return true;
    }
}
