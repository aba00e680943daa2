package com.dorvirix.mediation.sdk.distribution;

public abstract class SdkHolder {

    /**
     * The one SdkState for the process; TimeoutRunnable reads it directly.
     */
    public static final SdkState sharedState = new SdkState();

    /** The same state, under the name App reads it by. */
    public static final SdkState instance = sharedState;
}
