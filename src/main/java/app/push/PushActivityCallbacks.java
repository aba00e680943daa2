package app.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by the push manager on the Application: counts the started activities, so the push
 * side knows whether the app is in the foreground.
 */
public final class PushActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    public int startedCount;

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
