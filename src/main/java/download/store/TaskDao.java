/*
 * Reads and deletes download task rows in the dtt table through the shared DownloadDbHelper.
 * readTask maps the current cursor row to a DownloadTask and tolerates missing columns. delete
 * needs a live context in the soft reference and must run off the main thread, and it serializes
 * its database access on the class lock.
 */
package download.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.lang.ref.SoftReference;

import app.model.DownloadTask;

public final class TaskDao {
    public SoftReference contextRef;

    public static void assertNotMainThread(){
        if(Looper.getMainLooper() == Looper.myLooper()) throw new IllegalThreadStateException("the SQL should not run on the main thread");
    }

    public static int getIntColumn(Cursor cursor, String columnName){
        int index = cursor.getColumnIndex(columnName);
        // A missing column gives -1 instead of an exception, so a cursor without a duration column
        // yields duration -1.
        return index==-1?-1:cursor.getInt(index);
    }

    public static DownloadTask readTask(Cursor c){
        int taskId = getIntColumn(c, "tid");
        int nameIndex = c.getColumnIndex("name");
        String name = nameIndex==-1?null:c.getString(nameIndex);
        int currentSize = getIntColumn(c, "currentSize");
        int totalSize = getIntColumn(c, "totalSize");
        int duration = getIntColumn(c, "duration");
        int state = getIntColumn(c, "state");
        int freeState = getIntColumn(c, "freeState");
        int pathIndex = c.getColumnIndex("path");
        String path = pathIndex==-1?null:c.getString(pathIndex);
        return new DownloadTask(taskId, currentSize, name, totalSize, duration, path, state, freeState);
    }

    public TaskDao(){}

    public void delete(DownloadTask t){
        // contextRef must be set before delete is called, and if its referent has been cleared the
        // call returns without doing anything.
        final Context ctx = (Context) contextRef.get();
        if(ctx==null) return;
        TaskDao.assertNotMainThread();
        // This check runs after the thread check, so a main-thread call still throws even when the
        // task is null or its id is negative.
        if(null==t || t.id<0) return;
        synchronized (TaskDao.class){
            SQLiteDatabase s = DownloadDbHelper.getInstance(ctx).getWritableDatabase();
            // The id is bound as a string to match the text tid column, so id 42 deletes the row
            // whose tid is "42".
            s.delete("dtt", "tid = ?", new String[]{""+t.id});
            s.close();
        }
    }
}
