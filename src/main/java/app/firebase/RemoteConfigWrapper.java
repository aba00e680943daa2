/*
 * Mutable holder for the FirebaseRemoteConfig instance, assigned in RemoteConfigHolder's static
 * initializer.
 */
package app.firebase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class RemoteConfigWrapper {

    public FirebaseRemoteConfig remoteConfig;
}
