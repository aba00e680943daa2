/*
 * Creates the single RemoteConfigWrapper when the class loads and fills it with the
 * FirebaseRemoteConfig instance. It first starts the default Firebase app if none is running.
 */
package app.firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;

public abstract class RemoteConfigHolder {

    public static final RemoteConfigWrapper config;

    static {
        config = new RemoteConfigWrapper();
        Context context = App.getContext();
        // With no App context yet, Firebase setup is skipped here.
        if (context != null) {
            List<FirebaseApp> apps = FirebaseApp.getApps(context);
            if (apps.isEmpty()) {
                Context context2 = App.getContext();
                if (context2 != null) {
                    FirebaseApp.initializeApp(context2);
                }
            }
        }
        // If getInstance throws, Firebase is initialised once more and getInstance is retried
        // outside the try. If initialisation returns null, remoteConfig stays null.
        try {
            config.remoteConfig = FirebaseRemoteConfig.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            Context context3 = App.getContext();
            if (context3 != null && FirebaseApp.initializeApp(context3) != null) {
                config.remoteConfig = FirebaseRemoteConfig.getInstance();
            }
        }
    }

    /** The same wrapper, under the name App reads it by. */
    public static final RemoteConfigWrapper wrapper = config;
}
