/*
 * A closeable target for binding typed values (long, double, string, blob or null) to numbered
 * parameter positions of a statement.
 */
package app.db2;

import java.io.Closeable;

public interface StatementBinder extends Closeable {
    void bindLong(int index, long value);

    void bindNull(int index);

    void bindString(int index, String value);

    void bindDouble(int index, double value);

    void bindBlob(int index, byte[] value);
}
