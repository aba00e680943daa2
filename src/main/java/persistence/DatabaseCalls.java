/*
 * Takes a readable or writable connection from the database's open helper and runs operation, a
 * Function1 over that connection, returning its result.
 */
package persistence;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.functions.Function1;

/** Runs one database operation on a Room database, in a transaction when asked. */
public final class DatabaseCalls
{
    private DatabaseCalls()
    {
    }

    @SuppressWarnings("unchecked")
    public static Object execute(Object database, boolean readOnly, boolean inTransaction, Object operation)
    {
        RoomDatabase db = (RoomDatabase) database;
        SupportSQLiteDatabase sql = readOnly ? db.getOpenHelper().getReadableDatabase() : db.getOpenHelper().getWritableDatabase();
        Function1<SupportSQLiteDatabase, Object> op = (Function1<SupportSQLiteDatabase, Object>) operation;
        if (!inTransaction) return op.invoke(sql);
        // The commit is marked only if the operation returns. An exception skips
        // setTransactionSuccessful, so the endTransaction in finally rolls back and the exception
        // still propagates.
        db.beginTransaction();
        try
        {
            Object result = op.invoke(sql);
            db.setTransactionSuccessful();
            return result;
        }
        finally
        {
            db.endTransaction();
        }
    }
}
