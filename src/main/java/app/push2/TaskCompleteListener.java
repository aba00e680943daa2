/*
 * Handles one Play services Task completion according to kind. Kind 0 adds the PushTask to the
 * holder's list on success, kind 1 removes it, and both then save subscriptions; on failure
 * neither changes anything. Any other kind, set to 2 by the wrapper constructor, treats the result
 * as a token string. On success it updates the wrapper and notifies the listener with the
 * wrapper's token. On failure it keeps the listener on the wrapper through a SoftReference.
 */
package app.push2;

import app.listeners.BillingClientWrapper;
import app.message.PushTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public final class TaskCompleteListener implements OnCompleteListener {
    /**
     * Only 0 and 1 are subscription cases; every other value takes the token path and casts target
     * to BillingClientWrapper.
     */
    public final int kind;
    public final Object target;
    /**
     * Holds a PushTask for kinds 0 and 1, or a possibly null OnSuccessListener for the token path.
     */
    public final Object listener;


    public TaskCompleteListener(BillingClientWrapper wrapper, OnSuccessListener listener) {
        this.kind = 2;
        this.target = wrapper;
        this.listener = listener;
    }

    public TaskCompleteListener(PushHolder holder, PushTask task, String taskName, int kind) {
        this.kind = kind;
        this.target = holder;
        this.listener = task;
    }

    @Override
    public final void onComplete(Task task) {
        boolean successful;
        switch(this.kind) {
            case 0:
                successful = task.isSuccessful();
                PushHolder pushHolder0 = (PushHolder) this.target;
                if (successful) {
                    ((ArrayList)pushHolder0.data).add((PushTask) this.listener);
                    pushHolder0.saveSubscribes();
                } else {
                    pushHolder0.getClass();
                }
                break;
            case 1:
                successful = task.isSuccessful();
                PushHolder pushHolder1 = (PushHolder) this.target;
                if (successful) {
                    ((ArrayList)pushHolder1.data).remove((PushTask) this.listener);
                    pushHolder1.saveSubscribes();
                } else {
                    pushHolder1.getClass();
                }
                break;
            default:
                successful = task.isSuccessful();
                OnSuccessListener listener = (OnSuccessListener)this.listener;
                BillingClientWrapper wrapper = (BillingClientWrapper) this.target;
                if (successful) {
                    // The listener receives wrapper.token as read after updateToken, not the raw
                    // result.
                    wrapper.updateToken((String)task.getResult());
                    if (listener != null) {
                        listener.onSuccess((String)wrapper.token);
                    }
                } else {
                    // The soft reference lets the listener be collected under memory pressure; a
                    // null listener is wrapped as-is.
                    wrapper.pendingListener = new SoftReference(listener);
                }
        }
    }
}
