/*
 * Callbacks that a placement's owner implements to hear load results and shown, dislike and
 * rejected-show events.
 */
package com.dorvirix.mediation.sdk.distribution;

/**
 * 广告回调接口
 */
public interface AdEventListener {
    void onAdLoaded(AdAdapter adapter);
    void onAdLoadFailed(int code, String message);
    void onAdShown();
    void onAdDisliked();
    void onLoadComplete(boolean success);
    void onShowRejected(AdAdapter adapter);
}
