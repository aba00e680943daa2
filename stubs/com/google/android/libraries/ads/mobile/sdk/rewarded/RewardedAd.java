/*
 * Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk),
 * which no registry serves here. Ads load nothing and show nothing: every load reports "no fill"
 * through its callback. Only the members the project calls.
 */
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;

public interface RewardedAd extends Ad {
    void setAdEventCallback(RewardedAdEventCallback callback);

    void show(Activity activity, OnUserEarnedRewardListener listener);

    /** No ad is ever served here: the callback hears "no fill". */
    static void load(AdRequest request, AdLoadCallback<RewardedAd> callback) {
        AdRequest.reportNoFill(callback);
    }
}
