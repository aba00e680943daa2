/*
 * Opens the SQLite database that stores download tasks. On first creation it makes the dtt task
 * table for variant 0, or a push_data table for any other variant. getInstance builds one shared
 * helper from the application context, always with variant 0, database name "lml" and version 1.
 * onUpgrade has no branch that changes tables, so a version change keeps the existing schema.
 */
package download.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDbHelper extends SQLiteOpenHelper {
    public static volatile DownloadDbHelper instance;
    public static final int SCHEMA_DTT = 0;
    // Selects which table onCreate creates.
    public final int variant;

    public static DownloadDbHelper getInstance(Context c) {
        if(null==instance){
            synchronized (DownloadDbHelper.class){
                // The second null check inside the lock stops two threads that both saw null from
                // each building a helper, and the volatile field makes the finished helper visible
                // to other threads.
                if(null==instance) instance = new DownloadDbHelper(c.getApplicationContext(), "lml", null, 1, SCHEMA_DTT);
            }
        }
        return instance;
    }

    public DownloadDbHelper(Context context, String db, SQLiteDatabase.CursorFactory cursorFactory, int version, int variant) {
        super(context, db, cursorFactory, version);
        this.variant = variant;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        switch(variant){
            case 0:
                // These columns match the fields that TaskDao.readTask reads back, and because tid
                // is the primary key, two rows cannot share an id.
                db.execSQL("create table if not exists dtt"+
                                   "(tid text primary key, name text, currentSize int, totalSize int, duration int, state int, freeState int, path text)");
                break;
            default:
                db.execSQL("create table if not exists push_data(type text primary key, content text)");
                break;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch(variant){
            case 0:
                break;
        }
    }

    private void upgradeSchema(SQLiteDatabase db, int fromVersion, int toVersion){
    }

    private void downgradeSchema(SQLiteDatabase db, int fromVersion, int toVersion){
    }
}
