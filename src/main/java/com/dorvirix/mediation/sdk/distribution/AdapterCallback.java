package com.dorvirix.mediation.sdk.distribution;

// Callback interface for adapter events
public interface AdapterCallback {
}
