/*
 * Delivers a placement's ad event when run, calling the per-request callback and then the
 * placement-wide listener, and skipping whichever is null. kind chooses the pair of events, and
 * checkResults posts kind 1 to the placement's main-thread handler once an adapter has loaded.
 */
package com.dorvirix.mediation.sdk.distribution;

import listener.EventListener2;

public final class CallbackRunnable implements Runnable {

    public final int kind;
    public final Placement placement;
    public final AdEventListener callback;
    public final AdAdapter adapter;

    public CallbackRunnable(Placement placement, AdEventListener callback, AdAdapter adapter, int kind) {
        this.kind = kind;
        this.placement = placement;
        this.callback = callback;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // Any kind other than 0 takes the loaded branch, so kind 1 and every other value behave
        // the same.
        switch (kind) {
            case 0: {
                AdEventListener callback = this.callback;
                if (null != callback) {
                    callback.onAdShown();
                }
                EventListener2 listener = placement.listener;
                if (null != listener) {
                    listener.onAdError(adapter, placement.pid);
                }
                break;
            }
            default: {
                AdEventListener callback = this.callback;
                if (null != callback) {
                    callback.onAdLoaded(adapter);
                }
                EventListener2 listener = placement.listener;
                if (null != listener) {
                    listener.onAdOpened(placement.pid);
                }
                break;
            }
        }
    }
}
