/*
 * Holds the AdjustSpeedThread, DualResult and delegate handed to the constructor, plus a map of
 * entries; the shown code only stores these and leaves the map empty.
 */
package app.download;

import app.common.DualResult;

import androidx.work.s_2;
import androidx.work.t_2;

import java.util.HashMap;

public final class DelayedWorkTracker {
    public static final String TAG = s_2.f("DelayedWorkTracker");
    public final DualResult dualResult;
    public final AdjustSpeedThread adjustSpeedThread;
    public final HashMap entries;
    public final t_2 delegate;

    public DelayedWorkTracker(AdjustSpeedThread adjustSpeedThread, DualResult dualResult, t_2 delegate) {
        this.adjustSpeedThread = adjustSpeedThread;
        this.dualResult = dualResult;
        this.delegate = delegate;
        // The map is raw, so its key and value types are fixed only by whatever code fills it.
        this.entries = new HashMap();
    }
}
