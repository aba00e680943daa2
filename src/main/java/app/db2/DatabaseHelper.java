/*
 * A closeable holder of a named database that hands out a writable DatabaseConnection and switches
 * write-ahead logging.
 */
package app.db2;

import java.io.Closeable;

public interface DatabaseHelper extends Closeable {
    String getDatabaseName();

    void setWriteAheadLoggingEnabled(boolean enable);

    DatabaseConnection getWritableDatabase();
}
