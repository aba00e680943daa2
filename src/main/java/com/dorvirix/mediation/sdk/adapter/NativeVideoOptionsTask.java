/*
 * Defers an AdmobNative call until the Runnable is run by whatever thread or handler it is posted
 * to, with the ad, placement and video options captured at construction.
 */
package com.dorvirix.mediation.sdk.adapter;

import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions;

public final class NativeVideoOptionsTask implements Runnable {
    public final int kind;
    public final AdmobNative nativeAd;
    public final String placement;
    public final VideoOptions videoOptions;

    public NativeVideoOptionsTask(AdmobNative nativeAd, String placement, VideoOptions videoOptions, int kind) {
        this.kind = kind;
        this.nativeAd = nativeAd;
        this.placement = placement;
        this.videoOptions = videoOptions;
    }
    @Override
    public final void run() {
        // Kind 0 runs postLoadInternal and every other kind runs loadNativeAd, so the
        // constructor's int picks the step.
        switch (kind) {
            case 0:
                AdmobNative.postLoadInternal(this.nativeAd, this.placement, this.videoOptions);
                return;
            default:
                AdmobNative.loadNativeAd(this.nativeAd, this.placement, this.videoOptions);
                return;
        }
    }
}
