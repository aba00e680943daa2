package dbutil;

import db.SqliteDatabase;

public final class ConnectionUtil {

    private ConnectionUtil() {
    }

    /** Rows changed by the last insert, update or delete on this connection. */
    public static int changedRows(SqliteDatabase connection) {
        return connection.lastChangedRows;
    }
}
