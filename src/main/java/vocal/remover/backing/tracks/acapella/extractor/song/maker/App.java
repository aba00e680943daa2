/*
 * Sets up app-wide services once at process start and tries a splash ad when the app returns to
 * the foreground. onCreate publishes the instance, registers activity tracking, configures push
 * messaging, the feedback SDK, the video editor SDK, Firebase Remote Config and the analytics
 * callbacks, and registers itself as a process lifecycle observer last. ON_STOP clears
 * AppInfo.launchChecked and ON_START reads it, so the splash ad is tried only while that flag is
 * false.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker;

import app.analytics.AnalyticsLogger;

import app.push.PushActivityCallbacks;
import app.push.PushHolder;
import app.push.PushManager;

import app.ads.SplashAdListener;

import app.push2.MessageHandler;
import app.push2.MessageNotifier;

import app.billing.TokenSuccessListener;

import audio.util.AppSdkCore;

import app.media2.AppInfo;

import app.firebase.RemoteConfigHolder;
import app.firebase.RemoteConfigWrapper;

import app.events.EventCallback;
import app.events.EventCallbacks;

import eventlog.LoggingEventCallback;

import feedback.FeedbackSdk;

import util.TimeFormat;

import prefs.PreferenceStore;

import tasks.TaskResultStore;

import app.splitter.MessageBuilder;
import tools.ResultHolder;

import app.analytics.AnalyticsInitializer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lansosdk.videoeditor.LanSoEditor;
import com.dorvirix.common.BaseRootActivity;
import com.dorvirix.mediation.sdk.distribution.ActivityApplication;
import com.dorvirix.mediation.sdk.distribution.AdEventListener;
import com.dorvirix.mediation.sdk.distribution.AdLog;
import com.dorvirix.mediation.sdk.distribution.CropThread;
import com.dorvirix.mediation.sdk.distribution.Placement;
import com.dorvirix.mediation.sdk.distribution.SdkHolder;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Locale;

public class App extends ActivityApplication implements LifecycleObserver
{
    /**
     * Set in onCreate together with sharedInstance; both are null before Application.onCreate has
     * run.
     */
    public static App instance;
    public static App sharedInstance;

    // The tracked foreground activity, under the names that callers use.
    public final CropThread adapter = lifecycleCallbacks;
    /**
     * Both fields are captured when the App is constructed, so they alias the object held in the
     * inherited lifecycleCallbacks field at that moment.
     */
    public final CropThread activityRef = lifecycleCallbacks;
    // The app's last started activity, kept while the app is in the background (a running split
    // then gets its notification, SplitSession.resume).
    public final CropThread lifecycleMonitor = new CropThread(true);

    /**
     * Returns the same object as instance, typed as Context; null until onCreate runs.
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        sharedInstance = this;
        // Registered before any other setup, so activities started from here on reach
        // lifecycleMonitor.
        registerActivityLifecycleCallbacks(lifecycleMonitor);

        // Push setup
        PushManager pushManager = PushHolder.manager;
        // Assigns the application context to the push manager and opens the message_online
        // preferences from it in one expression; mode 0 is private mode.
        SharedPreferences sharedPreferences = (pushManager.context = getApplicationContext()).getSharedPreferences("message_online", 0);
        PreferenceStore preferenceStore = new PreferenceStore(2, false);
        preferenceStore.preferences = sharedPreferences;
        pushManager.preferenceStore = preferenceStore;
        // Handler and notifier are both built from pushManager.context, which the line above must
        // already have assigned.
        pushManager.messageHandler = new MessageHandler(pushManager.context);
        // The push activity callbacks are only registered when that context is an Application.
        if (pushManager.context instanceof Application) {
            Log.e("SPush", "PushManager registerActivityLifecycleCallbacks");
            ((Application) pushManager.context).registerActivityLifecycleCallbacks(new PushActivityCallbacks());
        }
        pushManager.messageNotifier = new MessageNotifier(pushManager.context);
        pushManager.setTokenListener(new TokenSuccessListener(this, 2));

        AppSdkCore.init(this);

        // Feedback setup
        FeedbackSdk feedbackSdk = FeedbackSdk.getInstance();
        // User id, locale and app info are read first and copied into the feedback SDK fields
        // below.
        String userId = MessageBuilder.getUserId(this);
        Locale locale = TimeFormat.getLocale(this);
        AppInfo appInfo = AppInfo.INSTANCE;
        String channel = appInfo.getChannel();
        int versionCode = appInfo.getVersionCode();
        String versionName = appInfo.getVersionName();
        feedbackSdk.contextRef = new SoftReference<>(getApplicationContext());
        // A feedback.baseUrl system property overrides the built-in default address.
        feedbackSdk.baseUrl = System.getProperty("feedback.baseUrl", "https://api.example");
        feedbackSdk.appCode = "vremover_oversea";
        feedbackSdk.userId = userId;
        feedbackSdk.locale = locale;
        feedbackSdk.channel = channel;
        feedbackSdk.versionCode = versionCode;
        feedbackSdk.versionName = versionName;
        feedbackSdk.feedbackDir = new File(getFilesDir(), "feedback/");
        // A missing preference counts as true, so a fresh install starts with hasUnpostedFeedback
        // set.
        feedbackSdk.hasUnpostedFeedback = getSharedPreferences("feedback", 0).getBoolean("un_post_feedback", true);

        // Reading the field makes sure the store is initialized
        ResultHolder resultHolder = TaskResultStore.store;

        try {
            // Any Throwable from the video editor SDK init is printed and swallowed, so startup
            // continues without it.
            LanSoEditor.initSDK(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        RemoteConfigWrapper remoteConfigWrapper = RemoteConfigHolder.wrapper;
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
        FirebaseRemoteConfig remoteConfig = remoteConfigWrapper.remoteConfig;
        // Both Remote Config calls are asynchronous and not awaited; the defaults come from an XML
        // resource id.
        remoteConfig.setConfigSettingsAsync(settings);
        remoteConfig.setDefaultsAsync(2132082689);

        // Event callbacks
        AnalyticsLogger analyticsLogger = EventCallbacks.logger;
        AppInfo eventAppInfo = AppInfo.INSTANCE;
        String eventChannel = eventAppInfo.getChannel();
        Long eventVersionCode = (long) eventAppInfo.getVersionCode();
        String eventVersionName = eventAppInfo.getVersionName();
        String language = TimeFormat.getLocale(this).getLanguage();
        AnalyticsInitializer firebaseEventCallback = new AnalyticsInitializer();
        firebaseEventCallback.apiKey = eventChannel;
        firebaseEventCallback.version = language;
        firebaseEventCallback.timestamp = eventVersionCode;
        firebaseEventCallback.channel = eventVersionName;
        analyticsLogger.callbacks.add(firebaseEventCallback);
        LoggingEventCallback loggingEventCallback = new LoggingEventCallback();
        ArrayList callbacks = analyticsLogger.callbacks;
        callbacks.add(loggingEventCallback);
        // Runs after both adds, so every callback in the list, including the two just added, gets
        // initialize(this).
        for (EventCallback callback : (ArrayList<EventCallback>) callbacks) {
            callback.initialize(this);
        }

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        // Clearing the flag on every process stop lets the next ON_START try the splash ad again.
        AppInfo.INSTANCE.launchChecked = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // lifecycleCallbacks is inherited from the base application class; a null activity fails
        // the instanceof check below.
        Activity activity = lifecycleCallbacks.currentActivity;
        if (AppInfo.INSTANCE.launchChecked) {
            return;
        }

        if (!(activity instanceof BaseRootActivity)) {
            return;
        }

        String placementId = "vremover_splash";
        // The splash ad is requested for the vremover_splash placement before any attempt to show
        // it.
        MessageBuilder.loadSplashAd(placementId, new SplashAdListener());
        // Showing needs a live activity; when it is destroyed or finishing, the placement's
        // callback, if any, gets onShowRejected instead.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AdLog.showPlacement(placementId, activity, null);
        } else {
            // An unknown placement id logs a warning and leaves listener null, so nothing is
            // notified.
            Placement placement = (Placement) SdkHolder.instance.placements.get(placementId);
            AdEventListener listener = null;
            if (placement == null) {
                AdLog.logWarning("can not found pid for %s on set callback", placementId);
            } else {
                listener = placement.callback;
            }

            if (listener != null) {
                listener.onShowRejected(null);
            }
        }
    }
}
