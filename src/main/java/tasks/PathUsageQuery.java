package tasks;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.functions.Function1;

/** Counts the rows that still use a file: kind 1 tasks by source, kind 0 tracks by path. */
public final class PathUsageQuery implements Function1<SupportSQLiteDatabase, Object>
{
    public final String path;
    public final int kind;

    public PathUsageQuery(String path, int kind)
    {
        this.path = path;
        this.kind = kind;
    }

    @Override
    public Object invoke(SupportSQLiteDatabase db)
    {
        String sql = kind == 1 ? "SELECT COUNT(*) FROM SplitterTask WHERE source = ?" : "SELECT COUNT(*) FROM TaskTrack WHERE path = ?";
        try (Cursor c = db.query(sql, new Object[]{path}))
        {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
