/*
 * Declares a closeable database handle. It offers queries that return Cursors, either from raw SQL
 * with bind arguments or from SqlQuery objects that bind their own parameters, optionally with a
 * CancellationSignal. It also covers insert, update and delete with ContentValues and a conflict
 * algorithm, compiled statements, and transaction control: begin (exclusive or non-exclusive),
 * mark successful, end, yield if contended. Because it extends Closeable, callers release it
 * through close().
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.CancellationSignal;

import java.io.Closeable;

import app.sqlite.DatabaseStatement;

public interface DatabaseConnection extends Closeable {
    boolean isDbLockedByCurrentThread();

    int delete(String table, String whereClause, Object[] whereArgs);

    void beginTransaction();

    long insert(String table, int conflictAlgorithm, ContentValues values) throws SQLException;

    boolean isOpen();

    void execSQL(String sql);

    DatabaseStatement compileStatement(String sql);

    void setTransactionSuccessful();

    void execSQL(Object[] bindArgs);

    void beginTransactionNonExclusive();

    void endTransaction();

    Cursor query(String query, Object[] bindArgs);

    Cursor query(SqlQuery query);

    Cursor query(SqlQuery query, CancellationSignal cancellationSignal);

    int update(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs);

    void yieldIfContended();

    boolean inTransaction();

    Cursor query(String s);
}
