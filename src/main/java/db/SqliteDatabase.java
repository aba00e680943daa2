package db;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * A database connection as the task DAO's queries see it: prepare(sql) gives a statement to bind,
 * step through and read. It runs on the Room database's SupportSQLiteDatabase.
 */
public final class SqliteDatabase {

    public final SupportSQLiteDatabase database;

    /** Rows changed by the last insert, update or delete run through this connection. */
    public int lastChangedRows;

    public SqliteDatabase(SupportSQLiteDatabase database) {
        this.database = database;
    }

    public SqliteConnection prepare(String sql) {
        return new SqliteConnection(this, sql);
    }
}
