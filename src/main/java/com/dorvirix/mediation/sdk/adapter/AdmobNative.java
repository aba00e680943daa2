/*
 * Loads one native ad through NativeAdLoader and renders it into a layout template chosen by the
 * "style" extra. loadInternal destroys any earlier ad, reads the style and hands a muted
 * VideoOptions to a NativeVideoOptionsTask. The static loadNativeAd and postLoadInternal entry
 * points forward to requestNativeAd and postLoadNativeAd. The load callback stores the ad in
 * nativeAd, which show and the render methods then read, and releaseInternal destroys it. show
 * wraps a NativeAdView in a MediationFrameLayout and passes this adapter to it as DisplayListener,
 * so show success and closing are reported through onDisplay, onDismiss and the exit button rather
 * than by show itself.
 */
package com.dorvirix.mediation.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.ads.mobile.sdk.common.Ad;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.Image;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions;
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaContent;
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;
import com.dorvirix.mediation.adapter.admob.R;
import com.dorvirix.mediation.sdk.distribution.AdLog;
import com.dorvirix.mediation.sdk.distribution.DisplayListener;
import com.dorvirix.mediation.sdk.distribution.MediationFrameLayout;
import app.download2.AppExecutors;

class AdmobNative extends AdmobAdapter implements DisplayListener {
    /**
     * Template selector parsed from extras. 1 picks the interstitial template added over the
     * activity content, 2 and 3 pick the second and third large templates, and anything else picks
     * the first. It keeps its old value when the extra is absent or fails to parse.
     */
    private int style;
    public AdmobNative(int max , @NonNull String id, @NonNull String name, @NonNull String type) {
        super(max, id, name, type);
    }

    /**
     * Currently loaded ad. It is set in handleNativeAdLoaded, read by show and
     * renderCustomTemplate, and destroyed and cleared on reload or release.
     */
    private NativeAd nativeAd;
    /**
     * Layout built by the latest show call; each new show overwrites the reference.
     */
    private MediationFrameLayout root;

    @Override
    public void loadInternal(@NonNull Context context, @NonNull String pid) {
        // Nothing below runs when ensureInitialized returns false.
        if (!ensureInitialized()) {
            return;
        }
        final Ad ad = nativeAd;
        // Destroys and clears any previous ad first, so a reload never leaves an earlier ad alive
        // behind this field.
        if (ad != null) {
            ad.destroy();
            nativeAd = null;
        }

        if (extras.containsKey("style")) {
            try {
                Object obj = extras.get("style");
                if (obj != null) {
                    // The extra is expected as a String, such as "2" giving style 2. A non-String
                    // value throws ClassCastException and a non-numeric one throws
                    // NumberFormatException; both are caught below.
                    style = Integer.parseInt((String) obj);
                }
            } catch (Exception e) {
                AdLog.logWarningWithException(e, "%s on %s obtain style error.", name, this.pid);
            }
        }

        // Only load, not show.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        // Hands pid and the options to a kind-0 NativeVideoOptionsTask through the main-thread
        // helper; the SDK load itself starts only once requestNativeAd is reached.
        AppExecutors.INSTANCE.ensureInMainThread(new NativeVideoOptionsTask(this, pid, videoOptions, 0));
    }

    @Override
    public void releaseInternal() {
        final Ad ad = nativeAd;
        if (ad != null) {
            ad.destroy();
            nativeAd = null;
        }
    }

    /**
     * Starts the SDK load. Success goes to handleNativeAdLoaded. Failure logs, sets state 4 and
     * reports the SDK error code, the message and the response info as text, or an empty string
     * when the error carries none.
     */
    private void requestNativeAd(final String pid, VideoOptions videoOptions) {
        NativeAdLoader.load(createNativeRequest(pid, videoOptions), new NativeAdLoaderCallback() {
            @Override
            public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                handleNativeAdLoaded(nativeAd);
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

    private void postLoadNativeAd(String pid, VideoOptions videoOptions) {
            // Posts a kind-1 NativeVideoOptionsTask to the handler from
            // util.TimeFormat.getMainHandler instead of running it inline.
            util.TimeFormat.getMainHandler().post(new NativeVideoOptionsTask(this, pid, videoOptions, 1));
    }

    private void handleNativeAdLoaded(NativeAd nativeAd) {
                // Stored before onLoadSuccess, so a show triggered by that report already finds
                // the ad.
                this.nativeAd = nativeAd;
                NativeAdEventCallback callback = new NativeAdEventCallback() {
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
                    public void onAdPaid(@NonNull AdValue adValue) {
                        onPaidEvent(createAdValue(adValue));
                    }
                };
                // From here, impressions, clicks and paid events from the SDK are mapped onto this
                // adapter's state and callbacks; paid values pass through createAdValue first.
                nativeAd.setAdEventCallback(callback);
                ResponseInfo responseInfo = nativeAd.getResponseInfo();
                AdLog.logInfo("%s on %s native loaded, adapter: %s", pid, name, getAdapterClassName(responseInfo));
                setState(2);
                onLoadSuccess();
    }

    public static void loadNativeAd(AdmobNative holder, String pid, VideoOptions videoOptions) {
        holder.requestNativeAd(pid, videoOptions);
    }

    public static void postLoadInternal(@NonNull AdmobNative holder, @NonNull String pid, VideoOptions videoOptions) {
        holder.postLoadNativeAd(pid, videoOptions);
    }

    @Override
    public void show(@NonNull Activity activity, @Nullable ViewGroup container) {
        // Nothing guards against repeated calls: each call sets state 18 and, if nothing fails,
        // builds a fresh root.
        setState(18);
        // The container is required for every style, even style 1, whose layout is attached to the
        // activity's content view instead.
        if (container == null) {
            setState(66);
            onShowFailure("container is null");
            return ;
        }
        if (nativeAd == null) {
            setState(66);
            onShowFailure("adapter<" + name + "," + type + "> has not ready");
            return ;
        }

        try {
            // Default template; only styles 2 and 3 override it in the else branch below.
            int layoutId = R.layout.admob_large_template_1;
            if (style == 1) {
                root = renderInterstitialTemplate(activity);
                root.setCallback(this);
                // Style 1 overlays the window's content view with width MATCH_PARENT (-1) and
                // height WRAP_CONTENT (-2), leaving the container untouched.
                ViewGroup content = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
                content.addView(root, params);
            } else {
                if (style == 2) {
                    layoutId = R.layout.admob_large_template_2;
                } else if (style == 3) {
                    layoutId = R.layout.admob_large_template_3;
                }
                root = renderCustomTemplate(activity, layoutId);
                View exit = root.findViewById(R.id.exit);
                if (exit != null) {
                    exit.setOnClickListener(new NativeClickListener(this, 0));
                }
                root.setCallback(this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
                container.addView(root, params);
                // Worked example: a container holding two views gets root as its third child, so
                // count is 3 and the loop removes index 0 twice, leaving only root.
                final int count = container.getChildCount();
                // Drop every earlier child, keeping the newly added root at the end.
                for (int i = 0; i < count - 1; i ++) {
                    container.removeViewAt(0);
                }
            }
        } catch (Exception e) {
            // Any exception while inflating or casting template views, including one from a
            // template that lacks a view dereferenced without a null check, ends as a show failure
            // carrying the exception message.
            AdLog.logWarningWithException(e, "show admob native ad error");
            setState(66);
            onShowFailure(e.getMessage());
        }
    }

    private void closeAd(View m) {
        // Reached from the exit button through onExitClicked; unlike onDismiss, it passes true to
        // onClosed and sets a state first.
        setState(1058);
        onClosed(true);
    }

    public static void onExitClicked(AdmobNative holder, View view) {
        holder.closeAd(view);
    }

    public MediationFrameLayout renderInterstitialTemplate(@NonNull Context context) {
        // Builds the regular template, then adds back-key handling and a close button. The layout
        // must contain R.id.ad_close, or the call below throws and show reports a failure.
        final MediationFrameLayout root = renderCustomTemplate(context, R.layout.admob_interstitial_template);
        root.setOnKeyListener(new NativeKeyListener());
        View m = root.findViewById(R.id.ad_close);
        // The close listener is given the root itself, not this adapter, so this path does not go
        // through closeAd.
        m.setOnClickListener(new NativeClickListener(root, 1));
        return root;
    }

    /**
     * Key handler for the interstitial root. On the back key it detaches v from its parent
     * ViewGroup and returns true to consume the event; any other key, or a parent that is not a
     * ViewGroup, returns false.
     */
    public static boolean onBackKey(View v, int key, KeyEvent event) {
        boolean result = false;
        if (key == KeyEvent.KEYCODE_BACK) {
            final ViewParent parent = v.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(v);
                result = true;
            }
        }
        return result;
    }

    /**
     * Detaches cp from its parent when that parent is a ViewGroup, and does nothing otherwise.
     */
    public static void removeLayoutFromParent(MediationFrameLayout cp, View m) {
        ViewParent parent = cp.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(cp);
        }
    }

    /**
     * Inflates layoutResId as a NativeAdView inside a new clickable, focusable
     * MediationFrameLayout and binds nativeAd's headline, body, call to action, icon and media to
     * it. nativeAd must be non-null, which show checks before calling. The template's root must be
     * a NativeAdView, and the bound views must be a TextView, Button and ImageView as cast below.
     */
    public MediationFrameLayout renderCustomTemplate(@NonNull Context context, @LayoutRes int layoutResId) {
        final MediationFrameLayout root = new MediationFrameLayout(context);
        root.setClickable(true);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent is passed only so that layout params are generated for root; the view is
        // attached later by addView with MATCH_PARENT width and WRAP_CONTENT height.
        NativeAdView cp = (NativeAdView) inflater.inflate(layoutResId, root, false);
        MediaView mediaView = cp.findViewById(R.id.ad_media);

        cp.setHeadlineView(cp.findViewById(R.id.ad_headline));
        cp.setBodyView(cp.findViewById(R.id.ad_body));
        cp.setCallToActionView(cp.findViewById(R.id.ad_cta));
        cp.setIconView(cp.findViewById(R.id.ad_icon));
        cp.setAdvertiserView(cp.findViewById(R.id.ad_advertiser));

        TextView headlineView = (TextView) cp.getHeadlineView();
        if (headlineView != null) {
            headlineView.setText(nativeAd.getHeadline());
        }
        MediaContent mediaContent = nativeAd.getMediaContent();
        if (mediaContent != null && mediaView != null) {
            mediaView.setMediaContent(mediaContent);
        }
        if (cp.getBodyView() != null) {
            String body = nativeAd.getBody();
            if (body == null) {
                // INVISIBLE rather than GONE keeps the template's spacing when the ad has no body;
                // the call to action and icon follow the same rule.
                cp.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                cp.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) cp.getBodyView()).setText(body);
            }
        }
        Button callToActionView = (Button) cp.getCallToActionView();
        if (callToActionView != null) {
            String cta = nativeAd.getCallToAction();
            if (cta == null) {
                callToActionView.setVisibility(View.INVISIBLE);
            } else {
                callToActionView.setVisibility(View.VISIBLE);
                callToActionView.setText(cta);
            }
        }
        ImageView iconView = (ImageView) cp.getIconView();
        if (iconView != null) {
            Image icon = nativeAd.getIcon();
            if (icon == null) {
                iconView.setVisibility(View.INVISIBLE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(icon.getDrawable());
            }
        }
        if (mediaView != null) {
            // The ad is registered only when the template has an ad_media view; without one, the
            // views are filled in but registerNativeAd is never called.
            cp.registerNativeAd(nativeAd, mediaView);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(cp, params);
        return root;
    }

    @Override
    public void onDisplay() {
        // Show success is reported only from this DisplayListener method, never from show itself.
        setState(34);
        onShowSuccess();
    }

    @Override
    public void onDismiss() {
        // Closes without setting a state and without the flag that closeAd passes.
        onClosed();
    }
}
