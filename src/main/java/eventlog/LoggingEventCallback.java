/*
 * Writes app start and close, every logged event with its bundle, and every opened screen to the
 * debug log under one tag. Nothing is stored or forwarded.
 */
package eventlog;

import android.os.Bundle;
import android.util.Log;

import app.events.EventCallback;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;

/**
 * Event callback that writes every logged event and opened screen to the log.
 */
public final class LoggingEventCallback extends EventCallback {

    private static final String TAG = "EventLog";

    @Override
    public void onAppReady(final App app) {
        Log.d(TAG, "app ready");
    }

    @Override
    public void onEventLogged(final String event, final Bundle bundle) {
        Log.d(TAG, event + " " + bundle);
    }

    @Override
    public void onScreenOpened(final Class activity, final String screenName) {
        // A null activity class logs an empty name after the screen name.
        Log.d(TAG, "screen " + screenName + " " + (activity == null ? "" : activity.getSimpleName()));
    }

    @Override
    public void onAppClosed(final App app) {
        Log.d(TAG, "app closed");
    }
}
