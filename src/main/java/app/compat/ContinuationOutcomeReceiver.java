/*
 * Adapts OutcomeReceiver callbacks to a Listener continuation, resuming it with a success or
 * failure Result. The inherited AtomicBoolean starts false and records whether an outcome has
 * arrived, so at most one of onResult or onError ever resumes the continuation.
 */
package app.compat;

import android.os.OutcomeReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.ResultKt;
import app.async.Listener;

public final class ContinuationOutcomeReceiver extends AtomicBoolean implements OutcomeReceiver {
    public final Listener continuation;

    public ContinuationOutcomeReceiver(Listener listener) {
        super(false);
        this.continuation = listener;
    }

    public void onError(Throwable th) {
        // compareAndSet flips false to true exactly once, so whichever callback arrives first wins
        // and any later call is ignored.
        if (compareAndSet(false, true)) {
            // The throwable is wrapped as a failure Result rather than thrown, so the listener
            // receives it through resumeWith.
            this.continuation.resumeWith(Result.constructor_impl(ResultKt.createFailure(th)));
        }
    }

    public void onResult(Object obj) {
        if (compareAndSet(false, true)) {
            this.continuation.resumeWith(Result.constructor_impl(obj));
        }
    }

    @Override
    public String toString() {
        return "ContinuationOutcomeReceiver(outcomeReceived = " + get() + ")";
    }
}
