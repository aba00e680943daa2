/*
 * Drives the splash screen in two modes that share SplashActivity's fields. Mode 0 runs at start:
 * it notifies app-ready callbacks, registers a connectivity receiver once per process, and picks
 * the minimum display time and whether consent and a splash ad are requested. It then schedules
 * navigateRunnable and counts the app open. Any other mode is the navigation step, which runs at
 * most once per activity because of isLaunched.
 */
package app.ui.listener;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.dorvirix.billing.GuideSubActivity;

import java.util.ArrayList;

import app.ads.AdConstants;
import app.ads.ConnectivityReceiver;
import app.ads.ImpressionRecorder;
import app.core2.AdNetworkTracker;
import app.download2.AppExecutors;
import app.events.EventCallback;
import app.events.EventCallbacks;
import app.firebase.AdFrequencyGate;
import app.media2.Analytics;
import app.media3.MediaConverter;
import app.splitter.CloseableKt;
import audio.util.AppSdkCore;
import audio.util.AppUtils;
import com.dorvirix.mediation.sdk.distribution.SdkHolder;
import helper.ActivityHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SplashActivity;

public final class SplashRunnable implements Runnable {
    public final int mode;
    public final SplashActivity activity;
    /**
     * Static, so the receiver is registered only once per process even when the splash screen is
     * created again.
     */
    private static boolean receiverRegistered;

    public SplashRunnable(SplashActivity act, int mode) {
        this.mode = mode;
        this.activity = act;
    }

    @Override
    public final void run() {
        SplashActivity act = this.activity;
        if (mode != 0) {
            // Clears pending navigation and ad callbacks so a later trigger cannot start
            // navigation again.
            act.handler.removeCallbacksAndMessages(null);
            if (!act.isLaunched) {
                act.isLaunched = true;
                // Times are narrowed from long to int for the analytics call.
                AdConstants.DEFAULT_CONFIG.sendAdAnalytics((int) act.lastShownTime, (int) act.minDisplayTime, "vremover_splash");
                // isAdShown comes from the k_third_open extra. When it is set, no next screen is
                // started and the activity only finishes.
                if (!act.isAdShown) {
                    // Subscribers go to the home screen; others go to the subscription guide.
                    if (AppSdkCore.isSubscribed()) {
                        act.startActivity(ActivityHelper.mainIntent(act, "home"));
                    } else {
                        Intent intent = new Intent(act, GuideSubActivity.class);
                        intent.putExtra("from", "splash_guide");
                        act.startActivity(intent);
                    }
                }
                act.finish();
                return;
            }
            return;
        }
        act.getClass();
        App app = App.sharedInstance;
        for (EventCallback callback : (ArrayList<EventCallback>) EventCallbacks.defaultCallback.callbacks) {
            callback.onAppReady(app);
        }
        AdNetworkTracker adNetworkTracker = AdConstants.DEFAULT_CONFIG;
        adNetworkTracker.getClass();
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            app.registerReceiver(new ConnectivityReceiver(adNetworkTracker, 0), intentFilter);
        }
        // The SDK's event hub reports to the same tracker that the receiver uses.
        SdkHolder.sharedState.eventHub.tracker = adNetworkTracker;
        act.isAdShown = act.getIntent().getBooleanExtra("k_third_open", false);
        // VIP users wait 1.5 s and skip the consent request.
        if (CloseableKt.isVip()) {
            act.minDisplayTime = 1500L;
            Analytics.fetchRemoteConfig();
        } else if (CloseableKt.isVip() ? false : AdFrequencyGate.instance.shouldShowSplash()) {
            // When the frequency gate allows a splash ad, the wait is 5 s if k_third_open was set
            // and 10 s otherwise.
            if (act.isAdShown) {
                act.minDisplayTime = 5000L;
            } else {
                act.minDisplayTime = 10000L;
            }
            // consentRequestTime is the base for the elapsed times that SplashAdCallback logs.
            act.consentRequestTime = SystemClock.uptimeMillis();
            act.startTime = act.consentRequestTime;
            CloseableKt.requestConsent(act.getApplication(), new MediaConverter(act, true), 5000L);
        } else {
            // Without a splash ad, the gate's showCount is incremented, the wait is 3 s, and an
            // ImpressionRecorder for the splash placement is queued on the main executor.
            AdFrequencyGate.instance.showCount++;
            act.minDisplayTime = 3000L;
            act.consentRequestTime = SystemClock.uptimeMillis();
            act.startTime = act.consentRequestTime;
            CloseableKt.requestConsent(act.getApplication(), new MediaConverter(act, false), 5000L);
            AppExecutors.mainExecutor.execute(new ImpressionRecorder("vremover_splash", 0));
        }
        // Fallback navigation after minDisplayTime, which SplashAdCallback may replace or cancel.
        act.handler.postDelayed(act.navigateRunnable, act.minDisplayTime);
        // The open count rises on each splash start; for example, a stored 4 becomes 5.
        AppUtils.saveInt(AppUtils.getIntPref("k_open_app_count", 0) + 1, "k_open_app_count");
    }
}
