/*
 * Static column lookups by name on a SqliteConnection statement, trying the plain name and then
 * the backtick-quoted one, plus a null check that throws with the caller's message.
 */
package util;

import db.SqliteConnection;

public final class CursorUtil {

    private CursorUtil() {
    }

    /** The column's index in the statement's rows, or -1. */
    public static int getColumnIndex(SqliteConnection statement, String name) {
        int index = statement.columnIndex(name);
        if (index >= 0) {
            return index;
        }
        // Some queries return quoted column names.
        return statement.columnIndex("`" + name + "`");
    }

    public static int getColumnIndexOrThrow(SqliteConnection statement, String name) {
        // A -1 from both tries becomes an IllegalArgumentException naming the column, so this
        // method never returns a negative index.
        int index = getColumnIndex(statement, name);
        if (index < 0) {
            throw new IllegalArgumentException("column '" + name + "' does not exist");
        }
        return index;
    }

    /**
     * The value comes back unchanged, so the check can sit inline in an expression.
     */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
