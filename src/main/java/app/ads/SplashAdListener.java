/*
 * Tracks splash ad loading and showing, and decides whether to request another splash. Load
 * results reach onLoaded or onLoadFailed only for the first result; later failures just retry
 * through AdLog.loadPlacement. Both a shown and a rejected splash go through recordSplashShow,
 * which updates AdFrequencyGate counters and either preloads the next splash or counts the skipped
 * chance.
 */
package app.ads;

import android.content.SharedPreferences;

import app.firebase.AdFrequencyGate;
import app.splitter.CloseableKt;

import com.dorvirix.mediation.sdk.distribution.AdAdapter;
import com.dorvirix.mediation.sdk.distribution.AdEventListener;
import com.dorvirix.mediation.sdk.distribution.AdLog;

public class SplashAdListener implements AdEventListener {
    /**
     * Failure retries left before giving up; each successful load resets it to 2.
     */
    public int retriesLeft = 2;
    /**
     * One-shot flag, so the subclass hooks hear only the first load result.
     */
    public boolean firstLoad = true;

    @Override
    public final void onAdLoaded(AdAdapter adNetwork) {
        // 重置重试计数
        retriesLeft =2;
        if (firstLoad) {
            firstLoad = false;
            onLoaded();
        }
    }

    @Override
    public final void onAdLoadFailed(int errCode, String errMsg) {
        if (firstLoad) {
            firstLoad = false;
            onLoadFailed(errCode);
        }
        // The post-decrement reloads while the value is 2 or 1, giving two retries; after that it
        // keeps falling to 0, -1 and so on without reloading.
        if (retriesLeft-- > 0) {
            AdLog.loadPlacement(null, "vremover_splash");
        }
    }

    @Override
    public void onAdShown() {
        recordSplashShow(true);
    }

    @Override
    public void onShowRejected(AdAdapter adNetwork) {
        recordSplashShow(false);
    }

    @Override
    public final void onAdDisliked() {
    }

    /**
     * isShown true persists the show time and increments the in-memory and daily shown counts;
     * either way, unless ads are disabled, it preloads the next splash if the gate allows one, or
     * else still increments showCount.
     */
    public static void recordSplashShow(boolean isShown) {
        if (isShown) {
            AdFrequencyGate gate = AdFrequencyGate.instance;
            gate.showCount++;
            gate.splashShownCount++;
            SharedPreferences prefs = gate.prefs;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_vremover_splash_show_time", System.currentTimeMillis());
            int count = prefs.getInt("day_vremover_splash_p_times", 0);
            editor.putInt("day_vremover_splash_p_times", count + 1);
            editor.apply();
        }
        if (!CloseableKt.isAdsDisabled()) {
            AdFrequencyGate gate = AdFrequencyGate.instance;
            if (gate.shouldShowSplash()) {
                AdLog.loadPlacement(null, "vremover_splash");
            } else {
                gate.showCount++;
            }
        }
    }

    /**
     * Empty hook for subclasses, run once on the first successful load.
     */
    public void onLoaded() {
    }

    /**
     * Empty hook for subclasses, run once when the first load attempt fails.
     */
    public void onLoadFailed(int errCode) {
    }

    @Override
    public void onLoadComplete(boolean shouldShow) {
    }
}
