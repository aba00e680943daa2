/*
 * Writes push messages to the push_data table, keyed by message type, through the shared helper in
 * DatabaseHolder. Each of delete, insert and update refuses to run on the main thread, opens the
 * writable database, runs one statement and closes the database again.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import app.payload.PushMessage;

public final class PushDataStore {

    public PushDataStore() {}

    /**
     * Compares the main looper with the current thread's looper; a thread without a looper gets
     * null from myLooper and so passes the check.
     */
    public static void checkNotMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalThreadStateException("the SQL should not run on the main thread");
        }
    }

    public void delete(PushMessage msg) {
        checkNotMainThread();
        // A null message or type is skipped without error; insert and update have no such check,
        // so a null message throws there.
        if (msg == null || msg.getType() == null) {
            return;
        }
        SQLiteDatabase database = DatabaseHolder.database.getWritableDatabase();
        // Removes every row whose type equals the message's type, so several rows of one type all
        // go.
        database.delete("push_data", "type = ?", new String[] {msg.getType()});
        database.close();
    }

    public void insert(PushMessage msg) {
        checkNotMainThread();
        SQLiteDatabase database = DatabaseHolder.database.getWritableDatabase();
        ContentValues values = new ContentValues(2);
        values.put("type", msg.getType());
        values.put("content", msg.content);
        database.insert("push_data", null, values);
        values.clear();
        database.close();
    }

    public void update(PushMessage msg) {
        checkNotMainThread();
        SQLiteDatabase database = DatabaseHolder.database.getWritableDatabase();
        ContentValues values = new ContentValues(1);
        String[] whereArgs = new String[] {msg.getType()};
        values.put("content", msg.content);
        // Rows are matched by type alone; when none match, nothing changes and no row is added.
        database.update("push_data", values, "type = ?", whereArgs);
        values.clear();
        database.close();
    }
}
