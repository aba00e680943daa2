package com.dorvirix.mediation.sdk.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest;
import com.dorvirix.mediation.sdk.distribution.AdAdapter;
import com.dorvirix.mediation.sdk.distribution.AdLog;
import com.dorvirix.mediation.sdk.distribution.InitListener;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import listener.AdError;

/**
 * Base of the AdMob adapters (Google Mobile Ads next-gen SDK). The SDK is initialized once per
 * process: ConfigLoader initializes one adapter per platform, and every AdMob adapter then loads
 * only once that initialization has completed.
 */
abstract class AdmobAdapter extends AdAdapter {
    /** Shared by all AdMob adapters, since ConfigLoader initializes only one of them. */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    private InitListener initListener;

    AdmobAdapter(int id, @NonNull String name, @NonNull String pid, @NonNull String type) {
        super(id, name, pid, type);
    }

    /** Initialization is started on the main thread; its result comes back through AdapterTask. */
    @Override
    public void initialize(Context context, InitListener listener) {
        this.initListener = listener;
        new Handler(Looper.getMainLooper()).post(new AdapterTask(this, context, 0));
    }

    public static void dispatchInitialize(AdmobAdapter adapter, Context context) {
        adapter.startInitialize(context);
    }

    public static void dispatchInitStatus(AdmobAdapter adapter, InitializationStatus status) {
        adapter.onInitialized(status);
    }

    private void startInitialize(Context context) {
        String appId = getAppId();
        AdLog.logDebug("admob initialize app<%s>", appId);
        try {
            InitializationConfig config = new InitializationConfig.Builder(appId == null ? "" : appId).build();
            MobileAds.initialize(context, config,
                    status -> new Handler(Looper.getMainLooper()).post(new AdapterTask(this, status, 1)));
        } catch (Exception e) {
            AdLog.logWarningWithException(e, "admob initialize error");
            InitListener listener = initListener;
            if (listener != null) {
                listener.onAdapterInitFailed(this);
            }
        }
    }

    private void onInitialized(InitializationStatus status) {
        initialized.set(true);
        AdLog.logDebug("admob initialized: %s", status.getAdapterStatusMap());
        InitListener listener = initListener;
        if (listener != null) {
            listener.onAdapterInitialized(this);
        }
    }

    /**
     * A load before the SDK is initialized fails at once, as a load failure, so the placement does
     * not wait for its timeout.
     */
    protected boolean ensureInitialized() {
        if (initialized.get()) {
            return true;
        }
        setState(4);
        onLoadFailure(-1, "admob sdk is not initialized", "");
        return false;
    }

    protected AdRequest createRequest(String adUnitId) {
        return new AdRequest.Builder(adUnitId).build();
    }

    protected NativeAdRequest createNativeRequest(String adUnitId, VideoOptions videoOptions) {
        return new NativeAdRequest.Builder(adUnitId, Collections.singletonList(NativeAd.NativeAdType.NATIVE))
                .setVideoOptions(videoOptions)
                .build();
    }

    protected int getErrorCode(LoadAdError error) {
        return error == null ? -1 : error.getCode();
    }

    protected AdError createAdValue(AdValue adValue) {
        return new AdError(adValue.getCurrencyCode(), adValue.getValueMicros(), adValue.getPrecisionType());
    }

    /** The class name of the mediation adapter that served the ad, or "" when unknown. */
    protected String getAdapterClassName(ResponseInfo responseInfo) {
        if (responseInfo == null) {
            return "";
        }
        String name = responseInfo.getMediationAdapterClassName();
        return name == null ? "" : name;
    }
}
