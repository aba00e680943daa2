/*
 * Concrete Room database for the single "event" table. It declares no auto-migrations or migration
 * specs, hands open-helper construction to BGMusicThread, and observes only "event" for
 * invalidation. The event DAO is built lazily with double-checked locking on a volatile field, so
 * at most one EventDao exists per database. clearAllTables deletes every row inside a Room
 * transaction, then checkpoints the WAL and vacuums. onDatabaseOpened stores the connection it is
 * handed and initialises the invalidation tracker with it.
 */
package com.welnedor.analytics.superlabanalytics;

import music.BGMusicThread;

import app.analytics.EventDaoBase;
import app.analytics.EventDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;

public final class AnalyticsDatabase_Impl extends AnalyticsDatabase {
    /**
     * Volatile so the unsynchronised first check in eventDao() sees a fully built DAO published by
     * another thread.
     */
    public volatile EventDao _eventDao;

    public final List getAutoMigrations(final LinkedHashMap migrations) {
        final List _autoMigrations = new ArrayList<>();
        return _autoMigrations;
    }

    public final Set getRequiredAutoMigrationSpecs() {
        final Set _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    public final Map getRequiredTypeConverters() {
        final HashMap _typeConvertersMap = new HashMap<>();
        // Registers EventDaoBase as needing no type converters.
        _typeConvertersMap.put(EventDaoBase.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    protected final androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Helper construction is delegated to BGMusicThread, which receives a delegate bound to
        // this database.
        return BGMusicThread.createOpenHelper(config, new BGMusicThread(this));
    }

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        final HashMap _foreignKeysMap = new HashMap<>(0);
        final HashMap _columnsMap = new HashMap<>(0);
        // Both maps are empty, so only the "event" table is tracked for changes.
        return new InvalidationTracker(this, _foreignKeysMap, _columnsMap, "event");
    }

    @Override
    public final EventDaoBase eventDao() {
        if (_eventDao != null) {
            return _eventDao;
        } else {
            synchronized(this) {
                // Re-checked under the lock so two threads that both passed the first null check
                // do not each build an EventDao.
                if(_eventDao == null) {
                    _eventDao = new EventDao(this);
                }
                return _eventDao;
            }
        }
    }

    /** Empties the one table (Room 2.2 asks every database for this). */
    @Override
    public final void clearAllTables() {
        // The assertion throws on the main thread, because this delete blocks.
        super.assertNotMainThread();
        androidx.sqlite.db.SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `event`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, so the WAL checkpoint happens even if the delete failed; VACUUM is
            // skipped while a transaction is still open, since SQLite cannot vacuum inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    /** Called by the open delegate (BGMusicThread) once the database file is open. */
    public final void onDatabaseOpened(androidx.sqlite.db.SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
    }
}
