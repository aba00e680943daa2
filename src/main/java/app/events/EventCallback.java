package app.events;

import android.os.Bundle;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;

/**
 * Hooks for app start and close, logged events with their Bundle, and screen openings; subclasses
 * implement all four.
 */
public abstract class EventCallback {

    public abstract void onAppReady(final App app);

    public abstract void onEventLogged(final String event, final Bundle bundle);

    public abstract void onScreenOpened(final Class activity, final String screenName);

    public abstract void onAppClosed(final App app);

    /**
     * Called once by App.onCreate after the callback is registered. Does nothing unless a
     * subclass needs early setup.
     */
    public void initialize(final App app) {
    }
}
