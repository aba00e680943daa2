/*
 * Callback pair reporting a display event and its matching dismissal.
 */
package com.dorvirix.mediation.sdk.distribution;

public interface DisplayListener {

    void onDisplay();

    void onDismiss();
}
