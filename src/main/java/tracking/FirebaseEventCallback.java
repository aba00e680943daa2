package tracking;

import android.os.Bundle;
import android.util.Log;

import app.events.EventCallback;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;

/**
 * Event callback that reports to Firebase Analytics. App.onCreate sets the channel, language and
 * version before registering it. Firebase Analytics is not part of this build, so events are only
 * written to the log, tagged with these values.
 */
public final class FirebaseEventCallback extends EventCallback {

    private static final String TAG = "FirebaseEvent";

    public String channel;
    public String language;
    public Long versionCode;
    public String versionName;

    @Override
    public void onAppReady(final App app) {
        Log.d(TAG, "ready channel=" + channel + " lang=" + language + " version=" + versionName + "(" + versionCode + ")");
    }

    @Override
    public void onEventLogged(final String event, final Bundle bundle) {
        Log.d(TAG, event + " " + bundle);
    }

    @Override
    public void onScreenOpened(final Class activity, final String screenName) {
        Log.d(TAG, "screen " + screenName);
    }

    @Override
    public void onAppClosed(final App app) {
    }
}
