package app.events;

import app.analytics.AnalyticsLogger;

public abstract class EventCallbacks {

    /**
     * Shared default callback, created once when this class is first loaded.
     */
    public static final AnalyticsLogger defaultCallback = new AnalyticsLogger(1);

    /** The same shared callback, under the names that other callers use. */
    public static final AnalyticsLogger logger = defaultCallback;
    public static final AnalyticsLogger instance = defaultCallback;
}
