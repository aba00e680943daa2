package app.splitter;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ads.ImpressionRecorder;
import app.core.TaskHelper;
import app.media3.MediaConverter;
import audio.util.AppSdkCore;

import com.dorvirix.mediation.sdk.distribution.AdEventListener;
import com.dorvirix.mediation.sdk.distribution.AdLog;
import com.dorvirix.mediation.sdk.distribution.Placement;
import com.dorvirix.mediation.sdk.distribution.SdkHolder;
import com.dorvirix.mediation.sdk.distribution.SdkState;

/**
 * The app's ad calls over the mediation layer (AdLog and the placements in SdkHolder): start the
 * SDK, set a placement's listener, load and show by placement id. A premium user (VIP) gets no
 * ads: isAdsDisabled follows the purchase state in AppSdkCore.
 */
public final class CloseableKt {
    private CloseableKt() {
    }

    public static boolean isVip() {
        return AppSdkCore.isPremium();
    }

    public static boolean isAdsDisabled() {
        return isVip();
    }

    /**
     * Starts the ad SDK for the splash and lets the splash go on (converter.proceedFromSplash) once
     * the SDK has started or timeoutMs has passed, whichever comes first, and only once.
     */
    public static void requestConsent(Application app, final MediaConverter converter, long timeoutMs) {
        final AtomicBoolean done = new AtomicBoolean(false);
        Runnable proceed = () -> {
            if (done.compareAndSet(false, true)) {
                SdkHolder.sharedState.lifecycleCallbacks = null;
                if (converter != null) {
                    converter.proceedFromSplash();
                }
            }
        };
        SdkState state = SdkHolder.sharedState;
        state.lifecycleCallbacks = proceed;
        if (state.initialized.get()) {
            new Handler(Looper.getMainLooper()).post(proceed);
            return;
        }
        state.callback = new TaskHelper(proceed, null);
        state.start(app);
        new Handler(Looper.getMainLooper()).postDelayed(proceed, Math.max(0L, timeoutMs));
    }

    private static Placement placement(String pid) {
        return pid == null ? null : (Placement) SdkHolder.sharedState.placements.get(pid);
    }

    public static void setAdListener(String pid, AdEventListener listener) {
        Placement placement = placement(pid);
        if (placement == null) {
            AdLog.logWarning("can not found pid for %s on set callback", pid);
            return;
        }
        placement.callback = listener;
    }

    /** Drops the placement's listener; a null pid does nothing. */
    public static void clearAd(String pid) {
        Placement placement = placement(pid);
        if (placement != null) {
            placement.callback = null;
        }
    }

    public static void releaseAd(String pid) {
        clearAd(pid);
    }

    public static void loadAd(String pid, AdEventListener listener) {
        setAdListener(pid, listener);
        AdLog.loadPlacement(null, pid);
    }

    public static void showAd(Activity activity, String pid) {
        AdLog.showPlacement(pid, activity, null);
    }

    public static void showAd(Activity activity, ViewGroup container, String pid) {
        AdLog.showPlacement(pid, activity, container);
    }

    public static void showBanner(Activity activity, ViewGroup container, String pid) {
        AdLog.showPlacement(pid, activity, container);
    }

    /** Counts one view of the placement for its daily frequency limit. */
    public static void recordPlacement(String pid) {
        new ImpressionRecorder(pid, 0).run();
    }

    /**
     * Shows the placement's ad when it is loaded and ads are on, then runs next once the ad is done
     * or its show is refused; otherwise runs next at once.
     */
    public static void showThen(Activity activity, String pid, Runnable next) {
        if (!isAdsDisabled() && AdLog.isPlacementLoaded(pid)) {
            setAdListener(pid, new app.ads.AdListenerAdapter(next, pid));
            AdLog.showPlacement(pid, activity, null);
        } else {
            next.run();
        }
    }
}
