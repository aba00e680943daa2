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

import p1.G;
import p1.p_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TaskDatabase_Impl extends TaskDatabase {
  public volatile SplitterTaskManager _taskDao;

  @Override
  public final G e() {
    return new DatabaseOpenDelegate(this);
  }

  @Override
  public final p_2 d() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // The table names must match the entity names SplitterTask and TaskTrack. There are no shadow
    // tables or views.
    return new p_2(this, shadowTablesMap, viewTables, "SplitterTask","TaskTrack");
  }

  @Override
  public final Map l() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The task DAO is registered with no type converters.
    _typeConvertersMap.put(SplitterTaskManager.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set k() {
    // No auto-migration specs or auto-migrations are declared, so a schema change needs migration
    // handling elsewhere.
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List g(final LinkedHashMap autoMigrationSpecs) {
    final List _autoMigrations = new ArrayList<>();
    return _autoMigrations;
  }

  @Override
  public final SplitterTaskManager getTaskDao() {
    // The DAO is created lazily and once per database: a volatile fast path, then a second check
    // under the lock.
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
