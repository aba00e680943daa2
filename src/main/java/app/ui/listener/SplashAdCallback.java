/*
 * Receives splash ad events and decides when SplashActivity moves on. A rejected show or a
 * completed load posts the activity's navigateRunnable at once. A failure schedules navigation and
 * logs diagnostics. A successful load logs its timing, replaces pending navigation with a 3 second
 * delay and shows the splash placement. The handler, navigateRunnable, consentRequestTime and
 * isLaunched fields are shared with SplashRunnable.
 */
package app.ui.listener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import java.util.LinkedHashMap;

import app.ads.SplashAdListener;
import app.events.EventCallbacks;
import com.dorvirix.mediation.sdk.distribution.AdAdapter;
import com.dorvirix.mediation.sdk.distribution.AdEventListener;
import com.dorvirix.mediation.sdk.distribution.AdLog;
import com.dorvirix.mediation.sdk.distribution.Placement;
import com.dorvirix.mediation.sdk.distribution.SdkHolder;
import network.PingResults;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SplashActivity;

public final class SplashAdCallback extends SplashAdListener {
    public final SplashActivity activity;

    public SplashAdCallback(SplashActivity act) {
        this.activity = act;
    }

    @Override
    public final void onShowRejected(AdAdapter adAdapter) {
        // The show is recorded as failed before navigation is posted.
        SplashAdListener.recordSplashShow(false);
        onLoadComplete(false);
    }

    @Override
    public final void onAdShown() {
        SplashAdListener.recordSplashShow(true);
        // Once the ad is visible, every pending message on the handler is dropped, including the
        // delayed navigation, so the ad is not cut short.
        this.activity.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onLoadComplete(boolean z) {
        SplashActivity act = this.activity;
        // Posted rather than run directly, so navigation happens on a later turn of the handler.
        act.handler.post(act.navigateRunnable);
    }

    @Override
    public final void onLoadFailed(int i) {
        SplashActivity act = this.activity;
        SplashActivity.scheduleNavigation(act);
        // Elapsed time since the consent request, sent in whole seconds with a # prefix; for
        // example, 12500 ms becomes "#12".
        long uptimeMillis = SystemClock.uptimeMillis() - act.consentRequestTime;
        Bundle bundle = new Bundle();
        bundle.putString("elapsed_time", "#" + (uptimeMillis / 1000));
        bundle.putString("cause", "" + i);
        StringBuilder sb = new StringBuilder("");
        Context context = App.sharedInstance;
        context.getClass();
        boolean z = false;
        try {
            // Records whether the com.android.vending package is installed. A missing package
            // makes getPackageInfo throw NameNotFoundException, which is caught, so the value
            // stays false.
            if (context.getPackageManager().getPackageInfo("com.android.vending", 0) != null) {
                z = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("googleplay_installed", sb.append(z).toString());
        LinkedHashMap results = PingResults.results;
        if (results.get("googleads.g.doubleclick.net") != null) {
            throw new ClassCastException();
        }
        bundle.putString("ping_googleads", "");
        if (results.get("www.google.com") != null) {
            throw new ClassCastException();
        }
        bundle.putString("ping_google", "");
        if (results.get("www.admob.com") != null) {
            throw new ClassCastException();
        }
        bundle.putString("ping_admob", "");
        // All fields are sent as one splash_ad_load_failure event.
        EventCallbacks.defaultCallback.logEvent("splash_ad_load_failure", bundle);
    }

    @Override
    public final void onLoaded() {
        long uptimeMillis = SystemClock.uptimeMillis();
        SplashActivity act = this.activity;
        long j = uptimeMillis - act.consentRequestTime;
        Bundle bundle = new Bundle();
        bundle.putString("elapsed_time", "#" + (j / 1000));
        EventCallbacks.defaultCallback.logEvent("splash_ad_load_success", bundle);
        // A load that arrives after navigation has started, or while the activity is closing, only
        // logs the success event.
        if (!act.isLaunched && !act.isFinishing() && !act.isDestroyed()) {
            Handler handler = act.handler;
            // Any earlier navigation is replaced by one 3000 ms after the load; onAdShown cancels
            // it once the ad is visible.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(act.navigateRunnable, 3000);
            // If the activity began closing in the meantime, the placement's listener gets
            // onShowRejected instead of the ad being shown. A missing placement is only logged as
            // a warning.
            if (act.isDestroyed() || act.isFinishing()) {
                Placement placement = (Placement) SdkHolder.sharedState.placements.get("vremover_splash");
                if (placement != null) {
                    AdEventListener adEventListener = placement.callback;
                    if (adEventListener != null) {
                        adEventListener.onShowRejected(null);
                    }
                } else {
                    AdLog.logWarning("can not found pid for %s on set callback", "vremover_splash");
                }
            } else {
                AdLog.showPlacement("vremover_splash", act, null);
            }
        }
    }
}
