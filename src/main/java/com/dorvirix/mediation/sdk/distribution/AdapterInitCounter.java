/*
 * Counts adapter initialization reports, successes and failures alike in one counter. Once the
 * count reaches threshold it tells the shared state's callback: resetAll when the report that
 * reached it was a success, resetState("") when it was a failure.
 */
package com.dorvirix.mediation.sdk.distribution;

import app.core.TaskHelper;

public final class AdapterInitCounter implements InitListener {

    public final SdkState state;
    public final int threshold;
    public int count;

    public AdapterInitCounter(SdkState state, int threshold) {
        this.state = state;
        this.threshold = threshold;
    }

    @Override
    public final void onAdapterInitialized(AdAdapter adapter) {
        AdLog.logDebug("    %s %s adapter at %d initialized.", adapter.name, adapter.type, ++count);
        // The test is >= rather than ==, so every report past the threshold calls back again; with
        // threshold 2, the third and fourth reports each fire too.
        if (count >= threshold) {
            TaskHelper callback = state.callback;
            if (callback != null) callback.resetAll();
        }
    }

    @Override
    public final void onAdapterInitFailed(AdAdapter adapter) {
        AdLog.logDebug("    %s %s adapter at %d init failed.", adapter.name, adapter.type, ++count);
        if (count >= threshold) {
            TaskHelper callback = state.callback;
            if (callback != null) callback.resetState("");
        }
    }
}
