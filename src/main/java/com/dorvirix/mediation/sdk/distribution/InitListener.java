/*
 * Receives each adapter's platform SDK initialization result, whether success or failure.
 */
package com.dorvirix.mediation.sdk.distribution;

/**
 * 初始化回调接口
 */
public interface InitListener {
    void onAdapterInitialized(AdAdapter adapter);

    void onAdapterInitFailed(AdAdapter adapter);
}
