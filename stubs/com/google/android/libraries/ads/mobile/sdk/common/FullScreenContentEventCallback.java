/*
 * Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk),
 * which no registry serves here. Ads load nothing and show nothing: every load reports "no fill"
 * through its callback. Only the members the project calls.
 */
package com.google.android.libraries.ads.mobile.sdk.common;

public interface FullScreenContentEventCallback {
    default void onAdImpression() {
    }

    default void onAdClicked() {
    }

    default void onAdShowedFullScreenContent() {
    }

    default void onAdDismissedFullScreenContent() {
    }

    default void onAdFailedToShowFullScreenContent(FullScreenContentError error) {
    }

    default void onAdPaid(AdValue adValue) {
    }
}
