/*
 * Defines the on-disk schema of the task database for Room: createAllTables builds both tables and
 * stamps the identity hash, dropAllTables removes them for a destructive rebuild, and onOpen hands
 * the opened database back to the generated database class.
 */
package app.db;

import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql.TaskDatabase_Impl;

/**
 * Creates and opens task.db: the SplitterTask table (one split job) and the TaskTrack table (its
 * stem files), with the columns the task DAO reads and writes.
 */
public final class DatabaseOpenDelegate extends RoomOpenHelper.Delegate {

    /**
     * Passed to the Room helper as the schema version, which it compares with the version stored
     * in the file to decide whether to create, migrate or keep the database.
     */
    public static final int VERSION = 1;

    public static final String CREATE_SPLITTER_TASK = "CREATE TABLE IF NOT EXISTS `SplitterTask` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `state` INTEGER NOT NULL, `failFlag` INTEGER NOT NULL, `stemType` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `total` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `title` TEXT, `source` TEXT, `sourceMD5` TEXT, `result` TEXT)";

    public static final String CREATE_TASK_TRACK = "CREATE TABLE IF NOT EXISTS `TaskTrack` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `state` INTEGER NOT NULL, `path` TEXT, `duration` INTEGER NOT NULL, `size` INTEGER NOT NULL)";

    /** Room keeps this in room_master_table to tell a changed schema: the MD5 of the tables. */
    public static final String IDENTITY_HASH = md5(CREATE_SPLITTER_TASK + CREATE_TASK_TRACK);

    public final TaskDatabase_Impl database;

    public DatabaseOpenDelegate(TaskDatabase_Impl database) {
        super(VERSION);
        this.database = database;
    }

    @Override
    protected void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL(CREATE_SPLITTER_TASK);
        db.execSQL(CREATE_TASK_TRACK);
        // The master table must exist before the insert; id 42 with INSERT OR REPLACE keeps
        // exactly one hash row even when the tables are created again.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash is always 32 hex digits, so it contains no quote that could end the SQL literal
        // early.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
    }

    /**
     * room_master_table is left in place; the next createAllTables replaces its row.
     */
    @Override
    protected void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `SplitterTask`");
        db.execSQL("DROP TABLE IF EXISTS `TaskTrack`");
    }

    @Override
    protected void onCreate(SupportSQLiteDatabase db) {
    }

    @Override
    protected void onOpen(SupportSQLiteDatabase db) {
        database.onDatabaseOpened(db);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as positive, and %032x pads leading zeros, so a digest
            // starting with a zero byte still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Since IDENTITY_HASH is computed in a static initializer, this exception would fail
            // loading the class.
            throw new IllegalStateException(e);
        }
    }
}
