/*
 * Abstract Room database whose only DAO accessor is eventDao(); a public static field can hold a
 * shared instance.
 */
package com.welnedor.analytics.superlabanalytics;

import app.analytics.EventDaoBase;

import androidx.room.RoomDatabase;

public abstract class AnalyticsDatabase extends RoomDatabase {
    public static AnalyticsDatabase instance;

    public abstract EventDaoBase eventDao();
}
