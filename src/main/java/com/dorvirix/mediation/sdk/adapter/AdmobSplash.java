/*
 * Loads and shows a single app-open ad as a splash. loadInternal starts the load, and its callback
 * stores the ad in splashAd, maps SDK full-screen events onto this adapter's state and callbacks,
 * then reports success. show displays the stored ad on the given activity, and releaseInternal
 * destroys it.
 */
package com.dorvirix.mediation.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd;
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.dorvirix.mediation.sdk.distribution.AdLog;

class AdmobSplash extends AdmobAdapter {
    public AdmobSplash(int max , @NonNull String id, @NonNull String name, @NonNull String type) {
        super(max, id, name, type);
    }
    /**
     * Set only when a load completes while the state is non-zero; show depends on it being
     * non-null.
     */
    private AppOpenAd splashAd;

    @Override
    public void loadInternal(@NonNull Context context, @NonNull String adUnitId) {
        if (!ensureInitialized()) {
            return;
        }

        AppOpenAd.load(createRequest(adUnitId), new AdLoadCallback<AppOpenAd>() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                setState(4);
                ResponseInfo responseInfo = adError.getResponseInfo();
                // Unlike the other adapters' load failures, no log line is written here; the
                // response info becomes text, or an empty string when absent.
                onLoadFailure(getErrorCode(adError), adError.getMessage(), responseInfo == null ? "" : responseInfo.toString());
            }

            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                // When the state is 0 at load completion, the result is dropped: it is not stored,
                // gets no event callback, and is reported as neither success nor failure.
                if (getState() == 0) {
                    return ;
                }
                splashAd = ad;
                // No click handler is registered on this callback, so clicks are not passed to
                // onClicked.
                ad.setAdEventCallback(new AppOpenAdEventCallback() {
                    @Override
                    public void onAdImpression() {
                        setState(802);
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

                final ResponseInfo responseInfo = ad.getResponseInfo();
                AdLog.logInfo("%s on %s splash loaded, adapter: %s", pid, name, getAdapterClassName(responseInfo));
                setState(2);
                onLoadSuccess();
            }
        });
    }

    @Override
    public void releaseInternal() {
        final Ad ad = splashAd;
        if (ad != null) {
            ad.destroy();
            splashAd = null;
        }
    }

    @Override
    public void show(@NonNull Activity activity, @Nullable ViewGroup container) {
        // Unlike the rewarded adapter, there is no state-18 guard or activity check; a missing ad
        // reports failure with id, name and type in the message.
        if (splashAd == null) {
            setState(66);
            onShowFailure("adapter<" + id + "," + name + "," + type + "> has not ready");
            return ;
        }
        try {
            // Exceptions thrown synchronously become a show failure; later display errors arrive
            // through onAdFailedToShowFullScreenContent.
            splashAd.show(activity);
        } catch (Exception e) {
            setState(66);
            onShowFailure(e.getMessage());
        }
    }
}
