package app.splitter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.dorvirix.mediation.sdk.distribution.SdkHolder;
import com.google.android.ump.ConsentInformation;

import app.firebase.ConsentState;

import com.dorvirix.mediation.sdk.distribution.AdEventListener;

/**
 * The app's entry to its ad placements, handed to the mediation SDK through CloseableKt and
 * AdSlots; the consent check reads the consent information.
 */
public final class AdManager {
    public static final AdManager instance = new AdManager();

    private AdManager() {
    }

    /** Whether an ad of the placement is loaded and may be shown. */
    public static boolean isReady(String placement) {
        return AdSlots.isLoaded(placement);
    }

    public static void showInterstitial(Activity activity, String placement) {
        CloseableKt.showAd(activity, placement);
    }

    public static void showAdInto(Activity activity, ViewGroup container, String placement) {
        CloseableKt.showAd(activity, container, placement);
    }

    /** The result screen's ad, when its export starts. */
    public void show(Activity activity) {
        CloseableKt.showAd(activity, "vremover_result");
    }

    public static void setListener(String placement, AdEventListener listener) {
        CloseableKt.setAdListener(placement, listener);
    }

    public static void removeListener(String placement) {
        CloseableKt.clearAd(placement);
    }

    /** True while the user still has to answer the consent form. */
    public static boolean needsConsent() {
        ConsentInformation info = ConsentState.consentInfo;
        return info != null && info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
    }

    /** Starts the mediation SDK; it reads its placements on a worker thread. */
    public static void initSdk(Application application, Object config, long timeoutMs) {
        SdkHolder.sharedState.start(application);
    }

    /** The id the music library server knows this app by: its package name. */
    public static String resolveToken(Context context) {
        return context.getPackageName();
    }
}
