package app.analytics;

import android.os.Bundle;

import app.events.EventCallback;

import java.util.ArrayList;

/**
 * Hands each logged event to every registered EventCallback (Firebase Analytics, log, ...).
 * kind tells the shared default instance (1) from others.
 */
public final class AnalyticsLogger {
    public final int kind;
    public final ArrayList callbacks = new ArrayList();

    public AnalyticsLogger(int kind) {
        this.kind = kind;
    }

    /**
     * A subscription step: action (0 screen shown, 1 the buy button, 2 bought), the product, the
     * screen it came from, a number (-2 = none; e.g. days since install) and the step's label.
     */
    public void track(int action, String sku, String from, int code, String label) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putString("sku", sku);
        bundle.putString("from", from);
        bundle.putInt("code", code);
        bundle.putString("label", label);
        logEvent("subscription", bundle);
    }

    public void logEvent(int action, String sku, String from, int code, String label) {
        track(action, sku, from, code, label);
    }

    public void logEvent(String name, Bundle bundle) {
        for (Object callback : new ArrayList<Object>(callbacks)) {
            if (callback instanceof EventCallback) {
                ((EventCallback) callback).onEventLogged(name, bundle);
            }
        }
    }
}
