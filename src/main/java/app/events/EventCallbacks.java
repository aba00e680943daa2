package app.events;

import app.analytics.AnalyticsLogger;

public abstract class EventCallbacks {

    /**
     * Shared default callback, created once when this class is first loaded.
     */
    public static final AnalyticsLogger defaultCallback = new AnalyticsLogger(1);
}
