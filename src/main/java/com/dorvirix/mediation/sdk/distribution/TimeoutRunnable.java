/*
 * Timer task for a Placement. Kind 0 forces a decision when the load timeout expires. Any other
 * kind refreshes a placement whose current adapter is still loaded.
 */
package com.dorvirix.mediation.sdk.distribution;

import android.content.Context;

public final class TimeoutRunnable implements Runnable {

    public final int kind;
    public final Placement placement;

    public TimeoutRunnable(Placement placement, int kind) {
        this.kind = kind;
        this.placement = placement;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                if (!placement.finished) {
                    placement.checkResults(true);
                }
                break;
            }
            default: {
                if (placement.isCurrentLoaded()) {
                    SdkState state = SdkHolder.sharedState;
                    Context context = state.getContext();
                    if (context != null) {
                        // reset clears the placement's callback, so the 180-second reload reports
                        // only to placement.listener.
                        placement.reset();
                        placement.loadAdapters(context, 180);
                    }
                }
                break;
            }
        }
    }
}
