package util;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import db.SqliteDatabase;
import kotlin.jvm.functions.Function1;

/**
 * Runs one operation of the task DAO on a Room database: the operation gets a SqliteDatabase
 * connection and its result is returned. With inTransaction the operation runs in one
 * transaction, committed only when it returns normally.
 */
public final class DatabaseUtil {

    private DatabaseUtil() {
    }

    @SuppressWarnings("unchecked")
    public static Object execute(Object database, boolean readOnly, boolean inTransaction, Object operation) {
        RoomDatabase db = (RoomDatabase) database;
        SupportSQLiteDatabase sql = readOnly
                ? db.getOpenHelper().getReadableDatabase()
                : db.getOpenHelper().getWritableDatabase();
        Function1<Object, Object> op = (Function1<Object, Object>) operation;
        SqliteDatabase connection = new SqliteDatabase(sql);
        if (!inTransaction) {
            return op.invoke(connection);
        }
        db.beginTransaction();
        try {
            Object result = op.invoke(connection);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public static Object perform(Object database, boolean readOnly, boolean inTransaction, Object operation) {
        return execute(database, readOnly, inTransaction, operation);
    }

    public static Object performBlocking(Object database, boolean readOnly, boolean inTransaction, Object operation) {
        return execute(database, readOnly, inTransaction, operation);
    }

    public static Object runInTransaction(Object database, boolean readOnly, boolean inTransaction, Object operation) {
        return execute(database, readOnly, inTransaction, operation);
    }
}
