/*
 * Concrete TaskDatabase that wires task.db into Room. It builds the open helper from Room's
 * configuration and registers the SplitterTask and TaskTrack tables for change tracking. It
 * reports no type converters or automatic migrations and hands out one lazily created
 * SplitterTaskManager. clearAllTables empties both tables together.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql;

import app.db.DatabaseOpenDelegate;

import app.dispatch2.SplitterTaskManager;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class TaskDatabase_Impl extends TaskDatabase {
  public volatile SplitterTaskManager _taskDao;

  public final DatabaseOpenDelegate e() {
    return new DatabaseOpenDelegate(this);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views are involved, so both maps stay empty and only the two named
    // tables are watched.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "SplitterTask","TaskTrack");
  }

  public final Map l() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The access class is listed with no type converters.
    _typeConvertersMap.put(SplitterTaskManager.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  public final Set k() {
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  public final List g(final LinkedHashMap autoMigrationSpecs) {
    final List _autoMigrations = new ArrayList<>();
    return _autoMigrations;
  }

  @Override
  public final androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // task.db is opened through a RoomOpenHelper that creates the tables on first use.
    final androidx.room.RoomOpenHelper callback = new androidx.room.RoomOpenHelper(configuration, e(), DatabaseOpenDelegate.IDENTITY_HASH, DatabaseOpenDelegate.IDENTITY_HASH);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration helperConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(callback)
        .build();
    // The factory supplied by Room's configuration opens the file named in configuration.name, and
    // the RoomOpenHelper built above handles its callbacks.
    return configuration.sqliteOpenHelperFactory.create(helperConfig);
  }

  @Override
  public final void clearAllTables() {
    final androidx.sqlite.db.SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction. If either throws, setTransactionSuccessful is skipped
      // and endTransaction in finally rolls back, so neither table is left half cleared.
      beginTransaction();
      db.execSQL("DELETE FROM `SplitterTask`");
      db.execSQL("DELETE FROM `TaskTrack`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  /** Called by the open delegate once task.db is open. */
  public final void onDatabaseOpened(final androidx.sqlite.db.SupportSQLiteDatabase db) {
    // Keeps the opened database and starts invalidation tracking on it, so observers of the two
    // tables are told about changes.
    mDatabase = db;
    internalInitInvalidationTracker(db);
  }

  @Override
  public final SplitterTaskManager getTaskDao() {
    // The volatile field lets the fast path skip locking once the DAO exists; the check inside
    // synchronized makes sure only one SplitterTaskManager is built.
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        if(_taskDao == null) {
          _taskDao = new SplitterTaskManager(this);
        }
        return _taskDao;
      }
    }
  }
}
