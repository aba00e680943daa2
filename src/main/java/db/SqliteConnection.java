/*
 * Wraps a Room SupportSQLiteDatabase behind a prepare, bind, step and read interface. Arguments
 * collect in a list until the first step(). A query then opens one cursor over them and steps it
 * row by row. Any other statement is compiled, bound, run once, and its changed-row count is
 * stored on the owning SqliteDatabase. reset() and close() release the cursor, and reset() also
 * lets a non-query run again.
 */
package db;

import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One prepared statement. Arguments are bound by 1-based index. For a query, step() moves to the
 * next row (false past the last one) and the getters read its columns by 0-based index; reset()
 * starts the rows again. Any other statement runs on its first step(), which returns false.
 */
public final class SqliteConnection implements AutoCloseable {

    public final SqliteDatabase connection;
    public final String sql;
    /**
     * Argument i+1 lives at list position i; unbound gaps stay null and are bound as SQL NULL.
     */
    private final ArrayList<Object> args = new ArrayList<>();
    private final boolean query;
    /**
     * Opened lazily by step() or columnIndex(); arguments bound after it opens have no effect
     * until reset().
     */
    private Cursor cursor;
    /**
     * Set by the first step() of a non-query so that later steps do not run it again.
     */
    private boolean executed;

    SqliteConnection(SqliteDatabase connection, String sql) {
        this.connection = connection;
        this.sql = sql;
        String head = sql.trim().toUpperCase(Locale.ROOT);
        this.query = head.startsWith("SELECT") || head.startsWith("PRAGMA") || head.startsWith("WITH");
    }

    /**
     * Grows the list with nulls up to the index, so indices can be bound in any order; e.g.
     * bind(3, x) on an empty list adds three nulls, then stores x at position 2. An index of 0 or
     * below throws.
     */
    private void bind(int index, Object value) {
        while (args.size() < index) {
            args.add(null);
        }
        args.set(index - 1, value);
    }

    public void bindLong(int index, long value) {
        bind(index, value);
    }

    public void bindDouble(int index, double value) {
        bind(index, value);
    }

    public void bindText(int index, String value) {
        bind(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        bind(index, value);
    }

    public void bindNull(int index) {
        bind(index, null);
    }

    public boolean step() {
        if (query) {
            if (cursor == null) {
                // All bound values are passed at once, and the cursor stays open across calls, so
                // each later step() only advances one row.
                cursor = connection.database.query(new SimpleSQLiteQuery(sql, args.toArray()));
            }
            return cursor.moveToNext();
        }
        // A non-query does its work here and always returns false, so a caller's step loop ends
        // after one pass.
        if (!executed) {
            executed = true;
            SupportSQLiteStatement statement = connection.database.compileStatement(sql);
            try {
                // The Java type of each value picks the bind call; anything other than null, Long,
                // Double or byte[] is bound as text through toString().
                for (int i = 0; i < args.size(); i++) {
                    Object value = args.get(i);
                    if (value == null) {
                        statement.bindNull(i + 1);
                    } else if (value instanceof Long) {
                        statement.bindLong(i + 1, (Long) value);
                    } else if (value instanceof Double) {
                        statement.bindDouble(i + 1, (Double) value);
                    } else if (value instanceof byte[]) {
                        statement.bindBlob(i + 1, (byte[]) value);
                    } else {
                        statement.bindString(i + 1, value.toString());
                    }
                }
                // The prefix decides how the changed-row count is taken; other statements leave
                // lastChangedRows as it was.
                String head = sql.trim().toUpperCase(Locale.ROOT);
                if (head.startsWith("INSERT") || head.startsWith("REPLACE")) {
                    // executeInsert returns the new row id or -1, so a successful insert counts as
                    // 1 changed row and an ignored one as 0.
                    connection.lastChangedRows = statement.executeInsert() == -1L ? 0 : 1;
                } else if (head.startsWith("UPDATE") || head.startsWith("DELETE")) {
                    connection.lastChangedRows = statement.executeUpdateDelete();
                } else {
                    statement.execute();
                }
            } finally {
                // A failure while closing is dropped so it cannot replace an exception thrown by
                // the execution.
                try {
                    statement.close();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /** Starts the rows (or the statement) again with the same arguments. */
    public void reset() {
        // With the cursor gone, the next step() queries again with the current arguments and
        // starts from the first row.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        executed = false;
    }

    /**
     * Returns 0 until a query's cursor is open, that is, before the first step() or columnIndex().
     */
    public int getColumnCount() {
        return cursor == null ? 0 : cursor.getColumnCount();
    }

    public String getColumnName(int index) {
        return cursor.getColumnName(index);
    }

    /** Column index by name, or -1; the query runs now if no row was read yet. */
    public int columnIndex(String name) {
        // A non-query never opens a cursor, so for it the result is -1.
        if (cursor == null && query) {
            cursor = connection.database.query(new SimpleSQLiteQuery(sql, args.toArray()));
        }
        return cursor == null ? -1 : cursor.getColumnIndex(name);
    }

    /**
     * The column getters read the current row and need a step() that returned true.
     */
    public boolean isNull(int index) {
        return cursor.isNull(index);
    }

    public long getLong(int index) {
        return cursor.getLong(index);
    }

    public int getInt(int index) {
        return cursor.getInt(index);
    }

    public double getDouble(int index) {
        return cursor.getDouble(index);
    }

    public String getText(int index) {
        return cursor.getString(index);
    }

    public byte[] getBlob(int index) {
        return cursor.getBlob(index);
    }

    @Override
    public void close() {
        // Unlike reset(), this leaves executed as it is, so a closed non-query does not run again
        // on step().
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }
}
