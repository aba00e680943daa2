/*
 * Collects events on a looper thread and delivers them to registered listeners. enqueue stores a
 * task along with a snapshot of the listener set. flush moves queued tasks into pendingTasks, runs
 * them, and posts message 1 so that ListenerDispatcher later hands each holder's built EventData
 * to invoker. The lock only guards the released flag against a concurrent addListener. When
 * checkThread is set, the other methods expect to run on the looper thread.
 */
package app.core2;

import android.os.Looper;
import android.os.Message;

import app.common.EventData;
import app.task2.TaskRunnable;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class EventManager {
    public final BillingRequest factory;
    public final EventInvoker invoker;
    public final boolean checkThread;
    public final ConcatThread handler;
    public boolean released;
    public final CopyOnWriteArraySet listeners;
    public final Object lock;
    public final ArrayDeque pendingEvents;
    public final ArrayDeque pendingTasks;

    public EventManager(Looper looper, BillingRequest billingRequest, EventInvoker eventInvoker) {
        this(new CopyOnWriteArraySet(), looper, billingRequest, eventInvoker, true);
    }

    public EventManager(CopyOnWriteArraySet copyOnWriteArraySet, Looper looper, BillingRequest billingRequest, EventInvoker eventInvoker, boolean checkThread) {
        this.factory = billingRequest;
        this.listeners = copyOnWriteArraySet;
        this.invoker = eventInvoker;
        this.lock = new Object();
        this.pendingTasks = new ArrayDeque();
        this.pendingEvents = new ArrayDeque();
        // The dispatcher built here is the callback for the handler that BillingRequest creates,
        // so it receives the messages flush posts.
        this.handler = billingRequest.createHandler(looper, new ListenerDispatcher(this));
        this.checkThread = checkThread;
    }

    public final void addListener(Object obj) {
        // Throws NullPointerException for a null listener before anything is added. Holders
        // compare by listener, so adding the same listener twice keeps only one.
        obj.getClass();
        synchronized (this.lock) {
            // After release, new listeners are dropped without notice.
            if (this.released) {
                return;
            }
            this.listeners.add(new ListenerHolder(obj));
        }
    }

    public final void checkLooperThread() {
        if (this.checkThread) {
            ChordSegments.checkState(Thread.currentThread() == this.handler.handler.getLooper().getThread());
        }
    }

    public final void enqueue(int event, CachedChords invoker) {
        checkLooperThread();
        // Copies the listener set now, so listeners added after enqueue do not see this event.
        this.pendingEvents.add(new TaskRunnable(new CopyOnWriteArraySet(this.listeners), event, invoker, 5));
    }

    public final void enqueueAndFlush(int event, CachedChords invoker) {
        enqueue(event, invoker);
        flush();
    }

    public final void release() {
        CopyOnWriteArraySet copyOnWriteArraySet;
        checkLooperThread();
        synchronized (this.lock) {
            // Set under the lock, so an addListener racing with release cannot add a holder once
            // the flag is set.
            this.released = true;
        }
        Iterator it = this.listeners.iterator();
        while (true) {
            copyOnWriteArraySet = this.listeners;
            if (!it.hasNext()) {
                break;
            }
            ListenerHolder listenerHolder = (ListenerHolder) it.next();
            EventInvoker eventInvoker = this.invoker;
            listenerHolder.released = true;
            // Delivers any events already built up for a holder once, here, because the dispatcher
            // skips released holders.
            if (listenerHolder.needsDispatch) {
                listenerHolder.needsDispatch = false;
                EventData eventData = listenerHolder.events.build();
                eventInvoker.invoke(listenerHolder.listener, eventData);
            }
        }
        copyOnWriteArraySet.clear();
    }

    public final void flush() {
        final ArrayDeque arrayDeque;
        checkLooperThread();
        arrayDeque = this.pendingEvents;
        if (!arrayDeque.isEmpty()) {
            ConcatThread concatThread = this.handler;
            // Keeps at most one dispatch message queued, and posting it at the front lets it run
            // before other queued work.
            if (!concatThread.handler.hasMessages(1)) {
                MessageBuilder messageBuilder = ConcatThread.obtainMessageBuilder();
                messageBuilder.message = concatThread.handler.obtainMessage(1);
                Message message = messageBuilder.message;
                concatThread.handler.sendMessageAtFrontOfQueue(message);
                messageBuilder.recycle();
            }
            boolean wasEmpty = this.pendingTasks.isEmpty();
            this.pendingTasks.addAll(arrayDeque);
            arrayDeque.clear();
            // Only the outermost call drains the queue; nested calls just enqueue.
            if (wasEmpty) {
                // The task stays at the head while it runs, so a flush called from inside it sees
                // a non-empty queue and only appends. The outer loop then runs the appended tasks
                // in order.
                while (!this.pendingTasks.isEmpty()) {
                    ((Runnable) this.pendingTasks.peekFirst()).run();
                    this.pendingTasks.removeFirst();
                }
            }
        }
    }
}
