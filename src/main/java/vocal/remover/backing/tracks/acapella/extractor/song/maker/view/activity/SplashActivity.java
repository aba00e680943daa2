/*
 * Shows an animated splash while the ad consent status is refreshed, then hands over to navigation
 * after a timed delay. The consent information object is cached in the static
 * ConsentState.consentInfo and created lazily both here and in launchConsentFlow. Other screens
 * call launchConsentFlow to decide whether a splash must be shown before ads can be requested.
 * scheduleNavigation posts the single navigateRunnable on a main-thread handler after clearing any
 * pending posts.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.splitter.AdManager;

import app.media2.AppInfo;
import app.media2.Analytics;

import app.ui.listener.SplashRunnable;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.dorvirix.mediation.sdk.distribution.SdkHolder;

import app.config.ConfigHolder;

import app.firebase.AdFrequencyGate;
import app.firebase.ConsentState;

import app.dispatch.ActionRunnable;

import app.splash.SplashAnimationListener;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

@SuppressLint({"CustomSplashScreen"})
public class SplashActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Opens the splash screen for consent unless ads can already be requested.
     */
    public static boolean launchConsentFlow(BaseActivity activity) {
        // The launch check is marked done before any early return.
        AppInfo.INSTANCE.launchChecked = true;
        // Once the SDK is initialised, nothing is opened and false is returned.
        if (SdkHolder.sharedState.initialized.get()) return false;
        // When consent is needed or the splash gate declines, and ads may already be requested,
        // the SDK is started here and no splash opens; in every other case the splash opens with
        // k_third_open and true is returned.
        if (AdManager.needsConsent() || !AdFrequencyGate.instance.shouldShowSplash()) {
            ConsentInformation consentInfo = ConsentState.consentInfo;
            Context applicationContext = activity.getApplicationContext();
            if (ConsentState.consentInfo == null) {
                ConsentState.consentInfo = UserMessagingPlatform
                        .getConsentInformation(applicationContext.getApplicationContext());
            }
            if (ConsentState.consentInfo.canRequestAds()) {
                AdManager.initSdk(activity.getApplication(), null, -1L);
                return false;
            }
        }
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.putExtra("k_third_open", true);
        activity.startActivity(intent);
        return true;
    }

    public long minDisplayTime = 0L;
    public long startTime = -1L;
    public boolean isLaunched = false;
    // Main-looper handler for the delayed navigation post; its queue is cleared before each new
    // schedule.
    public final Handler handler = new Handler(Looper.getMainLooper());
    // The same instance is posted each time, so clearing the handler and reposting leaves one
    // navigation queued.
    public final SplashRunnable navigateRunnable = new SplashRunnable(this, 1);
    public boolean isAdShown;

    public long lastShownTime = -1L;
    public long consentRequestTime = -1L;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_splash);

        View icon = findViewById(R.id.iv_icon);
        View title = findViewById(R.id.tv_title);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // The 0 to 1 animation lasts 1300 ms and updates the icon and title together; it is handed
        // to a runnable posted on the icon.
        animator.setDuration(1300L);
        animator.addUpdateListener(new SplashAnimationListener(icon, title));

        icon.post(new ActionRunnable(animator, 16));

        SplashRunnable scheduleNavRunnable = new SplashRunnable(this, 0);
        ConsentInformation consentInfo = ConsentState.consentInfo;
        // Runs synchronously, before the consent request is sent.
        scheduleNavRunnable.run();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .setAdMobAppId("ca-app-pub-0000000000000000~0000000000")
                .build();

        // Created only if launchConsentFlow or an earlier splash has not already cached it.
        if (ConsentState.consentInfo == null) {
            ConsentState.consentInfo = UserMessagingPlatform
                    .getConsentInformation(this.getApplicationContext());
        }

        // The success and failure results of the update go to ConfigHolder callbacks with codes 22
        // and 23.
        ConsentState.consentInfo.requestConsentInfoUpdate(this, params,
                new ConfigHolder(22), new ConfigHolder(23));

    }

    /**
     * Posts the navigation runnable, delayed until 1500 ms have passed since startTime.
     */
    public static void scheduleNavigation(SplashActivity activity) {
        // A finishing or destroyed activity gets neither a navigation post nor the remote config
        // fetch.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        long elapsed = SystemClock.uptimeMillis() - activity.startTime;
        // Rescheduling happens only when minDisplayTime exceeds elapsed by more than 100 ms. The
        // new delay counts to 1500 ms after startTime: an elapsed 400 ms gives 1100 ms, and an
        // elapsed 1600 ms posts at once.
        if (activity.minDisplayTime - elapsed > 100L) {
            activity.handler.removeCallbacksAndMessages(null);
            long timeMillis = 1500L - elapsed;
            SplashRunnable runnable = activity.navigateRunnable;
            if (timeMillis > 0L) {
                activity.handler.postDelayed(runnable, timeMillis);
            } else {
                activity.handler.post(runnable);
            }
        }

        // Fetched on every call that passes the finishing check, whether or not navigation was
        // rescheduled.
        Analytics.fetchRemoteConfig();
    }

    /**
     * Called when the consent step is over without an ad to show: navigation follows the timer.
     */
    public static void navigateNext(SplashActivity activity) {
        scheduleNavigation(activity);
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored on the splash screen.
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the splash placement listener so it is not kept past this activity.
        AdManager.setListener("vremover_splash", null);
    }
}
