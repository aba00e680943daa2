package app.splitter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.dorvirix.mediation.sdk.distribution.SdkHolder;
import com.google.android.ump.ConsentInformation;

import app.firebase.ConsentState;

import java.util.HashMap;

/**
 * The app's entry to its ad placements. The ad SDKs are stand-ins that load nothing, so no
 * placement is ever ready and nothing is shown; listeners are only kept per placement. The
 * consent check reads the (stand-in) consent information.
 */
public final class AdManager {
    public static final AdManager instance = new AdManager();

    private static final HashMap<String, Object> listeners = new HashMap<>();

    private AdManager() {
    }

    /** Whether an ad of the placement is loaded and may be shown: never, nothing loads. */
    public static boolean isReady(String placement) {
        return false;
    }

    public static void showInterstitial(Activity activity, String placement) {
        // Nothing loaded, nothing to show.
    }

    public static void showAdInto(Activity activity, ViewGroup container, String placement) {
        // Nothing loaded, nothing to show.
    }

    public void show(Activity activity) {
        // Nothing loaded, nothing to show.
    }

    public static synchronized void setListener(String placement, Object listener) {
        if (listener == null) {
            listeners.remove(placement);
        } else {
            listeners.put(placement, listener);
        }
    }

    public static synchronized void removeListener(String placement) {
        listeners.remove(placement);
    }

    /** True while the user still has to answer the consent form. */
    public static boolean needsConsent() {
        ConsentInformation info = ConsentState.consentInfo;
        return info != null && info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
    }

    /** Starts the mediation SDK (stand-ins that load nothing); it reads its placements on a worker thread. */
    public static void initSdk(Application application, Object config, long timeoutMs) {
        SdkHolder.sharedState.start(application);
    }

    /** The id the music library server knows this app by: its package name. */
    public static String resolveToken(Context context) {
        return context.getPackageName();
    }
}
