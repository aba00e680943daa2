package com.dorvirix.mediation.sdk.distribution;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the foreground activity for the interstitial gate in AdLog.showPlacement. The activity
 * becomes current as it starts (before ProcessLifecycleOwner reports ON_START) and stops being
 * current once it stops or is destroyed.
 */
public final class CropThread implements Application.ActivityLifecycleCallbacks {

    public Activity currentActivity;

    /**
     * False (the ad gate's tracker): an activity stops being current once it stops. True (the
     * app's task tracker, App.lifecycleMonitor): the last started activity stays current while the
     * app is in the background, until it is destroyed.
     */
    public final boolean keepWhileAlive;

    public CropThread() {
        this(false);
    }

    public CropThread(boolean keepWhileAlive) {
        this.keepWhileAlive = keepWhileAlive;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Activity current() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPreStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (currentActivity == activity && !keepWhileAlive) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
