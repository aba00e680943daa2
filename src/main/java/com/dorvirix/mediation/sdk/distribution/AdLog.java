/*
 * Provides static entry points and logging for placements, plus a default listener whose callbacks
 * do nothing except forward onAdLoaded to onAdReady and onLoadComplete to onRequestComplete.
 * Placements are looked up by pid in SdkHolder.sharedState.extras, which ConfigLoader fills. An
 * unknown pid is logged and treated as not loaded, not shown, or ignored. showPlacement decides
 * whether the current adapter may show and throttles repeated shows. Past the limit, it reports a
 * show failure and reloads the placement.
 */
package com.dorvirix.mediation.sdk.distribution;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Locale;

import events.AdEventTask;

public abstract class AdLog implements AdEventListener {
    private static final String tag = "mads";

    /**
     * logDebug and logInfo format with the default locale, while logError and logWarning pin
     * Locale.US.
     */
    public static void logDebug(String str, Object... args) {
        Log.d(tag, String.format(str, args));
    }

    public static void logError(String str, Object... args) {
        Log.e(tag, String.format(Locale.US, str, args));
    }

    public static void logInfo(String str, Object... args) {
        Log.i(tag, String.format(str, args));
    }

    public static boolean isPlacementLoaded(String str) {
        Placement placement = (Placement) SdkHolder.sharedState.extras.get(str);
        if (placement == null) {
            logWarning("can not found pid for %s on check loaded", str);
            return false;
        }
        return placement.isCurrentLoaded();
    }

    public static boolean isPlacementShown(String str) {
        Placement placement = (Placement) SdkHolder.sharedState.extras.get(str);
        boolean shown = false;
        if (placement == null) {
            logWarning("can not found pid for %s on check shown", str);
        } else {
            logDebug("check pid<%s> shown.", placement.pid);
            AdAdapter adAdapter = placement.getCurrentAdapter();
            if (adAdapter != null && adAdapter.isShown()) {
                shown = true;
            }
            logDebug("target index<%d> for pid<%s> shown:%s", placement.adapterIndex, placement.pid, shown);
        }
        return shown;
    }

    /**
     * A null context falls back to the SDK's stored context before loadAdapters runs.
     */
    public static void loadPlacement(Context context, String str) {
        SdkState manager = SdkHolder.sharedState;
        Placement placement = (Placement) manager.extras.get(str);
        if (placement == null) {
            logWarning("can not found pid for %s on load", str);
            return;
        }
        if (context == null) {
            context = manager.getContext();
        }
        placement.loadAdapters(context, 60.0f);
    }

    public static void showPlacement(String str, Activity activity, ViewGroup group) {
        boolean allowed = true;
        SdkState manager = SdkHolder.sharedState;
        Placement placement = (Placement) manager.extras.get(str);
        if (placement == null) {
            logWarning("can not found pid for %s on show", str);
            return;
        }

        AdAdapter currentAdapter = placement.getCurrentAdapter();
        String reason = null;
        // Only interstitials are gated by phase: phase 1 needs any foreground activity, phase 2
        // needs the foreground activity to be the one passed in, and any other phase allows the
        // show. The reason is set even when the check passes, so the log line below can print it
        // for an allowed show.
        if ("interstitial".equals(currentAdapter == null ? null : currentAdapter.type)) {
            int phase = manager.phase;
            if (phase == 1) {
                allowed = manager.app.lifecycleCallbacks.getCurrentActivity() != null;
                reason = "foregroundActivity is null";
            } else if (phase == 2) {
                allowed = manager.app.lifecycleCallbacks.getCurrentActivity() == activity;
                reason = "foregroundActivity != showActivity";
            }
        }

        logDebug("show pid<%s> errMsg<%s>", str, reason);

        if (allowed) {
            AdAdapter show;
            logDebug("show pid<%s> index<%d>", placement.pid, placement.adapterIndex);
            // The current adapter is read again here; a null or unloaded adapter is refused
            // through onShowRejected.
            AdAdapter adapter = placement.getCurrentAdapter();
            if (adapter == null) {
                logWarning("adapter is null on %d", placement.adapterIndex);
                if (placement.callback != null) placement.callback.onShowRejected(null);
                return;
            }
            if (!adapter.isLoaded()) {
                logWarning("adapter<%s, %s> on pid<%s> index<%d> has not loaded", adapter.name, adapter.type, placement.pid, placement.adapterIndex);
                // Nothing to show: whoever waits on this placement hears a rejected show and goes on.
                if (placement.callback != null) placement.callback.onShowRejected(adapter);
                return;
            }
            show = adapter;
            int times = placement.attempts;
            // Shows while fewer than three shows have succeeded, or within 120000 ms of the first
            // one. Example: attempts of 3 with startTime 130000 ms ago fails both tests and takes
            // the reload branch.
            if (times < 3 || SystemClock.elapsedRealtime() - placement.startTime <= 120000L ) {
                logDebug("show adapter<%s, %s> on pid<%s>", show.name, show.type, placement.pid);
                // Cancelling the pending timeout and marking the placement finished before show
                // makes onLoadSuccess and onLoadFailure ignore later results from other adapters.
                TimeoutRunnable task = placement.timeoutTask;
                if (task != null) {
                    placement.handler.removeCallbacks(task);
                }
                placement.finished = true;
                show.show(activity, group);
            } else {
                logDebug("show pid<%s> showTimes<%d> reload", placement.pid, placement.attempts);

                Locale locale = Locale.ENGLISH;
                String fmt = "time over show pid<" + placement.pid + "> showTimes<" + placement.attempts + ">";
                AdEventListener listener = placement.callback;
                AdEventTask runnable;
                // Reports the refused show as a failure to the placement's listener through its
                // handler.
                runnable = new AdEventTask(placement, listener, show, fmt, 17);
                placement.handler.post(runnable);

                // Reloads only when the current adapter is loaded; with no stored context it
                // returns without resetting.
                if (placement.isCurrentLoaded()) {
                    Context ctx = manager.getContext();
                    if (ctx == null) {
                        return;
                    }
                    placement.reset();
                    placement.loadAdapters(ctx, 180f);
                }
            }
        } else {
            AdEventListener listener = placement.callback;
            if (listener != null) {
                listener.onShowRejected(currentAdapter);
            }
        }
    }

    /** The names other callers use for showPlacement, loadPlacement and logWarning. */
    public static void show(String str, Activity activity, ViewGroup group) {
        showPlacement(str, activity, group);
    }

    public static void showAd(Activity activity, String str) {
        showPlacement(str, activity, null);
    }

    public static void preload(Context context, String str) {
        loadPlacement(context, str);
    }

    public static void warn(String str, Object... args) {
        logWarning(str, args);
    }

    public static void logWarningWithException(Exception e, String str, Object... args) {
        Log.w(tag, String.format(Locale.US, str, args), e);
    }

    public static void logWarning(String str, Object... args) {
        Log.w(tag, String.format(Locale.US, str, args));
    }

    /**
     * Default does nothing; listeners that need to hear about refused shows override it.
     */
    public void onShowRejected(AdAdapter adAdapter) {

    }

    @Override
    public void onAdLoaded(AdAdapter adAdapter) {
        onAdReady();
    }

    @Override
    public void onAdLoadFailed(int code, String message) {

    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdDisliked() {

    }

    @Override
    public void onLoadComplete(boolean isLoaded) {
        onRequestComplete();
    }

    public void onRequestComplete() {

    }

    public void onAdReady() {

    }
}
