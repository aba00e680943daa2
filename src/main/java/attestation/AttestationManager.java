/*
 * Keeps one process-wide manager that lists attestation results for its registered mechanisms. The
 * constructor registers a mechanism under the key "FireTVFOSDAT" in a static map.
 * getSupportedMechanisms keeps the mechanisms whose isSupported returns true, resolves each key
 * through AdSessionHost.resolveAttestation and stores the non-null results. That list is built
 * once under the instance lock and then served from a volatile field.
 */
package attestation;

import H1.r_2;

import audio.util.AdSessionHost;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AttestationManager {
    public static volatile AttestationManager instance;
    public static final HashMap<String, AttestationMechanism> mechanisms = new HashMap<>();
    public final Context context;
    public volatile ArrayList supportedMechanisms;

    public AttestationManager(Context context) {
        // Keeps the application context rather than the given one, so the singleton does not hold
        // a short-lived context such as an Activity; a null context stays null and is passed to
        // AttestationMechanism.create as is.
        this.context = context != null ? context.getApplicationContext() : null;
        mechanisms.put("FireTVFOSDAT", AttestationMechanism.create(this.context));
    }

    /**
     * Double-checked locking on the volatile field; only the first call's context is used, and
     * later calls ignore their argument.
     */
    public static AttestationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AttestationManager.class) {
                if (instance == null) {
                    instance = new AttestationManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The list is computed at most once; an exception from any mechanism caches an empty list, so
     * later calls do not retry. Entry order follows HashMap iteration, not registration order.
     */
    public final List getSupportedMechanisms() {
        if (supportedMechanisms != null) {
            return supportedMechanisms;
        }
        synchronized (this) {
            if (supportedMechanisms == null) {
                try {
                    ArrayList list = new ArrayList();
                    for (Map.Entry entry : mechanisms.entrySet()) {
                        if (((AttestationMechanism) entry.getValue()).isSupported()) {
                            String key = (String) entry.getKey();
                            AttestationResult attestationResult = AdSessionHost.resolveAttestation(context, key);
                            if (attestationResult != null) {
                                list.add(attestationResult);
                            }
                        }
                    }
                    supportedMechanisms = list;
                } catch (Exception e) {
                    r_2.a("Error getting supported attestation mechanisms", e);
                    supportedMechanisms = new ArrayList();
                }
            }
        }
        return supportedMechanisms;
    }
}
