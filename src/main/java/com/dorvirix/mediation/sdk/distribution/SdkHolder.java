package com.dorvirix.mediation.sdk.distribution;

public abstract class SdkHolder {

    /**
     * The one SdkState for the process; TimeoutRunnable reads it directly.
     */
    public static final SdkState sharedState = new SdkState();
}
