/*
 * Supplies the callbacks Room's RoomOpenHelper uses while the analytics database file is opened.
 * createOpenHelper binds this delegate and the identity hash into the open helper that the
 * configured factory builds. That helper then calls createAllTables on a new file,
 * onValidateSchema to compare the live event table with the expected one, and onOpen once the file
 * is ready. The hash written into the master table is the same string that is passed as the
 * expected hash.
 */
package music;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.welnedor.analytics.superlabanalytics.AnalyticsDatabase_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The analytics database's open delegate (schema version 1): creates the `event` table (id, name,
 * params as JSON text, timestamp in epoch ms, request_id of the upload that sent it), drops it,
 * checks it on open and starts the invalidation tracker.
 */
public final class BGMusicThread extends RoomOpenHelper.Delegate {
    /**
     * Passed as both the identity hash and its legacy form, and stored by createAllTables;
     * changing it makes an existing file's stored hash differ from the expected one.
     */
    public static final String IDENTITY_HASH = "analytics-event-v1";

    private final AnalyticsDatabase_Impl database;

    public BGMusicThread(AnalyticsDatabase_Impl database) {
        // Schema version 1, which RoomOpenHelper compares with the file's version to choose
        // between creation and migration.
        super(1);
        this.database = database;
    }

    /** The open helper for the database file named in config, run through this delegate. */
    public static SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config, BGMusicThread delegate) {
        RoomOpenHelper callback = new RoomOpenHelper(config, delegate, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `params` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `request_id` TEXT)");
        // The master table is created in the same pass so the identity row inserted next has a
        // table to go into.
        db.execSQL(RoomMasterTableSql.CREATE);
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
    }

    public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `event`");
    }

    protected void onCreate(SupportSQLiteDatabase db) {
    }

    protected void onOpen(SupportSQLiteDatabase db) {
        database.onDatabaseOpened(db);
    }

    protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        HashMap<String, TableInfo.Column> columns = new HashMap<>(5);
        // Arguments are name, type, not-null, position in the primary key (1 only for id, 0
        // elsewhere), no default value, and origin.
        columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("params", new TableInfo.Column("params", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("request_id", new TableInfo.Column("request_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        TableInfo expected = new TableInfo("event", columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        TableInfo existing = TableInfo.read(db, "event");
        // Any difference in columns, types, nullability or key makes validation fail, and the
        // message carries both forms so the mismatch can be read from the failure.
        if (!expected.equals(existing)) {
            return new RoomOpenHelper.ValidationResult(false, "event(app.analytics.Event2).\n Expected:\n" + expected + "\n Found:\n" + existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    /** The SQL Room uses for its identity table. */
    static final class RoomMasterTableSql {
        static final String CREATE = "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)";
    }
}
