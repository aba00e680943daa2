package com.welnedor.analytics.superlabanalytics;

import app.analytics.EventDaoBase;

import database.DatabaseConfigurator;

public abstract class AnalyticsDatabase extends DatabaseConfigurator {
    /**
     * Public mutable static that callers must assign; readers have to handle null.
     */
    public static AnalyticsDatabase instance;

    public abstract EventDaoBase eventDao();
}
