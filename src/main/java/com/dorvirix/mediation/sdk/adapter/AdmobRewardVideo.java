/*
 * Loads and shows a full-screen rewarded ad, choosing between a plain rewarded ad and a rewarded
 * interstitial by the "style" extra. loadInternal parses style and starts one of two loads. Each
 * load callback stores its ad in its own field, wires SDK events onto this adapter's state and
 * callbacks, and then reports success. show uses the same style to choose which stored ad to
 * display, and rewards reach onRewarded through the static rewardNormalEarned and
 * rewardInterstitialEarned entry points. releaseInternal destroys whichever of the two ads is
 * held.
 */
package com.dorvirix.mediation.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial.RewardedInterstitialAdEventCallback;
import com.dorvirix.mediation.sdk.distribution.AdLog;

class AdmobRewardVideo extends AdmobAdapter {
    /**
     * 1 selects the rewarded interstitial path for both loading and showing, and any other value
     * selects the plain rewarded path. It changes only during load, so show follows the style of
     * the latest load.
     */
    private int style;

    public AdmobRewardVideo(int max , @NonNull String id, @NonNull String name, @NonNull String type) {
        super(max, id, name, type);
    }
    /**
     * Filled only by the plain rewarded load and read only by showRewardedNormal.
     */
    private RewardedAd rewardedAd;
    /**
     * Filled only by the rewarded interstitial load and read only by showRewardedInterstitial.
     */
    private RewardedInterstitialAd interstitialAd;

    @Override
    public void loadInternal(@NonNull Context context, @NonNull String adUnitId) {
        if (!ensureInitialized()) {
            return;
        }

        if (extras.containsKey("style")) {
            try {
                Object obj = extras.get("style");
                if (obj != null) {
                    // Expects a String such as "1". A non-numeric or non-String value is caught
                    // and logged, and the previous style, initially 0, stays in effect.
                    style = Integer.parseInt((String) obj);
                }
            } catch (Exception e) {
                AdLog.logWarningWithException(e, "%s on %s obtain style error.", name, pid);
            }
        }

        if (style == 1) {
            loadRewardedInterstitial(adUnitId);
        } else {
            loadRewardedNormal(adUnitId);
        }
    }

    private void loadRewardedNormal(String adUnitId) {
        RewardedAd.load(createRequest(adUnitId), new AdLoadCallback<RewardedAd>() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                // Stored before success is reported, so a show right after onLoadSuccess can find
                // it.
                AdmobRewardVideo.this.rewardedAd = rewardedAd;
                final ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                AdLog.logInfo("%s on %s rewarded loaded, adapter: %s", pid, name, getAdapterClassName(responseInfo));
                // Each SDK event sets a state and then forwards to the matching adapter callback;
                // paid values are converted by createAdValue before onPaidEvent.
                rewardedAd.setAdEventCallback(new RewardedAdEventCallback() {
                    @Override
                    public void onAdImpression() {
                        setState(802);
                    }

                    @Override
                    public void onAdClicked() {
                        setState(290);
                        onClicked();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        setState(34);
                        onShowSuccess();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        setState(1058);
                        onClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull FullScreenContentError error) {
                        setState(66);
                        onShowFailure(error.getMessage());
                    }

                    @Override
                    public void onAdPaid(@NonNull AdValue adValue) {
                        onPaidEvent(createAdValue(adValue));
                    }
                });
                setState(2);
                onLoadSuccess();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                final String err = adError.getMessage();
                AdLog.logError("adapter<%s, %s> load failure: %s", name, type, err);
                setState(4);
                ResponseInfo responseInfo = adError.getResponseInfo();
                // The extra detail is the response info as text, or an empty string when the error
                // has none.
                onLoadFailure(getErrorCode(adError), err, responseInfo == null ? "" : responseInfo.toString());
            }
        });
    }

    private void loadRewardedInterstitial(String adUnitId) {
        RewardedInterstitialAd.load(createRequest(adUnitId), new AdLoadCallback<RewardedInterstitialAd>() {
            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                final ResponseInfo responseInfo = rewardedInterstitialAd.getResponseInfo();
                AdLog.logInfo("%s on %s rewarded interstitial loaded, adapter: %s", pid, name, getAdapterClassName(responseInfo));
                interstitialAd = rewardedInterstitialAd;
                rewardedInterstitialAd.setAdEventCallback(new RewardedInterstitialAdEventCallback() {
                    @Override
                    public void onAdImpression() {
                        setState(802);
                    }

                    @Override
                    public void onAdClicked() {
                        setState(290);
                        onClicked();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        setState(34);
                        onShowSuccess();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        setState(1058);
                        onClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull FullScreenContentError error) {
                        setState(66);
                        onShowFailure(error.getMessage());
                    }

                    @Override
                    public void onAdPaid(@NonNull AdValue adValue) {
                        onPaidEvent(createAdValue(adValue));
                    }
                });
                setState(2);
                onLoadSuccess();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                final String err = adError.getMessage();
                AdLog.logError("adapter<%s, %s> load failure: %s", name, type, err);
                setState(4);
                ResponseInfo responseInfo = adError.getResponseInfo();
                onLoadFailure(getErrorCode(adError), err, responseInfo == null ? "" : responseInfo.toString());
            }
        });
    }

    @Override
    public void releaseInternal() {
        final Ad ad1 = rewardedAd;
        if (ad1 != null) {
            ad1.destroy();
            rewardedAd = null;
        }
        final Ad ad2 = interstitialAd;
        if (ad2 != null) {
            ad2.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void show(@NonNull Activity activity, @Nullable ViewGroup container) {
        // The setState(18) below makes any repeated show return here until a load callback sets
        // state 2 or 4 again, since every other state set in this class is 18 or more.
        if (getState() >= 18) {
            return ;
        }
        setState(18);
        // The activity is checked for null despite the annotation. A finishing or destroyed
        // activity fails the show after state 18 has already been set.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            setState(66);
            onShowFailure("activity is finishing or destroyed");
            return ;
        }
        // Must match the style used when loading: a mismatch finds the other field empty and
        // reports not ready.
        if (style == 1) {
            showRewardedInterstitial(activity, container);
        } else {
            showRewardedNormal(activity, container);
        }
    }

    private void showRewardedNormal(Activity activity, ViewGroup container) {
        final RewardedAd rewardedAd = this.rewardedAd;
        if (rewardedAd == null) {
            setState(66);
            onShowFailure("adapter<" + name + "," + type + "> has not ready");
            return ;
        }
        try {
            // The kind-1 RewardEarnedListener is passed as the reward listener. Exceptions thrown
            // synchronously become a show failure, while later display errors arrive through
            // onAdFailedToShowFullScreenContent.
            rewardedAd.show(activity, new RewardEarnedListener(this, 1));
        } catch (Exception e) {
            setState(66);
            onShowFailure(e.getMessage());
        }
    }

    private void showRewardedInterstitial(Activity activity, ViewGroup container) {
        final RewardedInterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd == null) {
            setState(66);
            onShowFailure("adapter<" + name + "," + type + "> has not ready");
            return ;
        }
        try {
            interstitialAd.show(activity, new RewardEarnedListener(this, 0));
        } catch (Exception e) {
            setState(66);
            onShowFailure(e.getMessage());
        }
    }

    /**
     * Both grant methods pass the reward's type and amount unchanged to onRewarded; the static
     * wrappers below are how callers outside the instance reach them.
     */
    private void grantRewardInterstitial(RewardItem item) {
        onRewarded(item.getType(), item.getAmount());
    }

    private void grantRewardNormal(RewardItem item) {
        onRewarded(item.getType(), item.getAmount());
    }

    public static void rewardInterstitialEarned(AdmobRewardVideo holder, RewardItem item) {
        holder.grantRewardInterstitial(item);
    }

    public static void rewardNormalEarned(AdmobRewardVideo holder, RewardItem item) {
        holder.grantRewardNormal(item);
    }
}
