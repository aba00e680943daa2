/*
 * Stand-in for the Play Install Referrer library (com.android.installreferrer:installreferrer),
 * which no registry serves here. Only the members the project calls.
 */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
