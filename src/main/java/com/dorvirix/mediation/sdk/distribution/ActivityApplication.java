/*
 * Application that registers its CropThread as the activity lifecycle callbacks in onCreate, so
 * AdLog can ask it for the current foreground activity.
 */
package com.dorvirix.mediation.sdk.distribution;

import android.app.Application;

public class ActivityApplication extends Application {

    public final CropThread lifecycleCallbacks = new CropThread();

    public ActivityApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
