/*
 * An okio AsyncTimeout that cancels its Cancellable when the timeout fires.
 */
package net;

import okio.AsyncTimeout;

public final class CancelableTimeout extends AsyncTimeout {
    public final Cancellable call;

    public CancelableTimeout(Cancellable call) {
        this.call = call;
    }

    @Override // okio.AsyncTimeout
    public final void timedOut() {
        call.cancel();
    }
}
