/*
 * Forwards the reward a user earns to AdmobRewardVideo, so the AdmobRewardVideo captured at
 * construction learns about each reward.
 */
package com.dorvirix.mediation.sdk.adapter;

import com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem;

public final class RewardEarnedListener implements OnUserEarnedRewardListener {
    public final int kind;
    public final AdmobRewardVideo rewardVideo;

    public RewardEarnedListener(AdmobRewardVideo rewardVideo, int kind) {
        this.kind = kind;
        this.rewardVideo = rewardVideo;
    }

    @Override
    public final void onUserEarnedReward(RewardItem item) {
        // Kind 0 reports through rewardInterstitialEarned and any other value through
        // rewardNormalEarned, so one listener class serves both rewarded formats.
        switch (kind) {
            case 0:
                AdmobRewardVideo.rewardInterstitialEarned(rewardVideo, item);
                return;
            default:
                AdmobRewardVideo.rewardNormalEarned(rewardVideo, item);
                return;
        }
    }
}
