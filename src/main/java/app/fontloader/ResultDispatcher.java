/*
 * Routes one result to a target chosen by kind, casting both the result and the target to the
 * types that kind expects. Kinds 0 and 1 deliver font load results; kinds 2, 3 and higher deliver
 * billing results. Kind 1 works with FontLoader.pendingRequests, which is keyed by query and
 * guarded by FontLoader.lock.
 */
package app.fontloader;

import app.billing.BillingCallback;
import app.billing.BillingConsumer;
import app.billing.BillingResult;
import app.cache.PendingMap;
import app.core.BillingSetupHolder;
import app.purchase.DualResult;
import app.purchase.OldPurchaseParams;
import app.purchase.PurchaseHandler;

import java.util.ArrayList;

public final class ResultDispatcher implements BillingConsumer {

    public final Object target;
    public final int kind;


    /**
     * Ignores params and always builds a kind 3 dispatcher that reports success to the callback.
     */
    public ResultDispatcher(OldPurchaseParams params, BillingCallback callback) {
        this.kind = 3;
        this.target = callback;
    }

    public ResultDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }


    @Override
    public final void accept(Object result) {
        switch (kind) {
            case 0: {
                RunEngineThread runEngine = (RunEngineThread) result;
                if (runEngine == null) {
                    // A null result becomes a -3 failure, so deliver never receives null.
                    runEngine = new RunEngineThread(-3);
                }
                ((BillingSetupHolder) target).deliver(runEngine);
                break;
            }
            case 1: {
                RunEngineThread result1 = (RunEngineThread) result;
                Object lock=FontLoader.lock;
                ArrayList<BillingConsumer> callbacks;
                synchronized (lock) {
                    PendingMap android=FontLoader.pendingRequests;
                    // Here target is the query string whose waiting consumers are looked up.
                    callbacks = (ArrayList<BillingConsumer>) android.get((String) target);
                    if (callbacks == null) {
                        // No list means another dispatch for this query already took and removed
                        // it, so nothing runs twice.
                        return;
                    }
                    android.remove((String) target);
                }
                // Consumers are called after the lock is released, so a consumer can start a new
                // request for the same query without blocking.
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).accept(result1);
                }
                break;
            }
            case 2: {
                BillingResult result1=(BillingResult)result;
                // The handler always gets two new empty lists along with the billing result.
                DualResult result2 = new DualResult(new ArrayList<>(), new ArrayList<>());
                ((PurchaseHandler) target).handle(result1, result2);
                break;
            }
            case 3: {
                BillingResult result3 = (BillingResult) result;
                BillingCallback resultCallback=(BillingCallback) target;
                resultCallback.onSuccess(result3);
                break;
            }
            default: {
                // Every kind above 3 reports failure.
                BillingResult result4 = (BillingResult) result;
                BillingCallback resultCallback=(BillingCallback) target;
                resultCallback.onFailure(result4);
            }
        }
    }

}
