/*
 * Delivers a failure for a placement on whatever handler it is posted to, telling both the
 * per-request callback and the placement listener. The four-argument constructor builds kind 1, a
 * load failure, which is what checkResults posts. The five-argument constructor builds kind 0, a
 * show failure, and does not keep its adapter argument.
 */
package com.dorvirix.mediation.sdk.distribution;

import listener.EventListener2;

public final class ResultNotifier implements Runnable {

    public final int kind;
    public final Placement placement;
    public final String message;
    public final AdEventListener callback;
    public final int errorCode;

    public ResultNotifier(Placement placement, AdEventListener callback, AdAdapter adapter, String message, int errorCode) {
        this.kind = 0;
        this.placement = placement;
        this.callback = callback;
        this.message = message;
        this.errorCode = errorCode;
    }

    public ResultNotifier(Placement placement, AdEventListener callback, String message, int error) {
        this.kind = 1;
        this.placement = placement;
        this.callback = callback;
        this.message = message;
        this.errorCode = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AdEventListener callback = this.callback;
                if (null != callback) {
                    callback.onAdDisliked();
                }
                EventListener2 listener = placement.listener;
                if (null != listener) {
                    listener.onAdShowFailed(errorCode, placement.pid, message);
                }
                break;
            }
            // The callback gets the code and message captured when this runnable was built, while
            // the listener reads placement.errorCode and failReason when it runs, so the two
            // differ if the placement changes in between.
            default: {
                AdEventListener callback = this.callback;
                if (null != callback) {
                    AdLog.logWarning(message);
                    callback.onAdLoadFailed(errorCode, message);
                }
                EventListener2 listener = placement.listener;
                if (null != listener) {
                    listener.onAdLoadFailed(placement.errorCode, placement.pid, placement.failReason);
                }
                break;
            }
        }
    }
}
