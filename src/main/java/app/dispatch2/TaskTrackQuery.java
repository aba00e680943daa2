/*
 * Loads every TaskTrack row whose taskId matches the captured id and returns them as an ArrayList,
 * in the order the cursor steps. invoke prepares the statement on the given SqliteDatabase and
 * binds the id. It resolves each column index once by name, then steps through the rows and copies
 * each column into a new TaskTrack. The statement is closed in finally, and any throwable is
 * passed on unchanged through rethrow.
 */
package app.dispatch2;

import db.SqliteConnection;
import db.SqliteDatabase;
import java.util.ArrayList;
import util.CursorUtil;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;

public final class TaskTrackQuery implements kotlin.jvm.functions.Function1 {

    public final long taskId;

    public TaskTrackQuery(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public final Object invoke(Object arg) {
        try {
            long taskId = this.taskId;
            SqliteDatabase db = (SqliteDatabase) arg;
            SqliteConnection cursor = db.prepare(
                    "SELECT * FROM TaskTrack WHERE taskId = ?"
            );
            try {
                cursor.bindLong(1, taskId);
                // Indexes are looked up by name before the loop, so the copying does not depend on
                // the column order that SELECT * produces.
                int colId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int colTaskId = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
                int colType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                int colState = CursorUtil.getColumnIndexOrThrow(cursor, "state");
                int colPath = CursorUtil.getColumnIndexOrThrow(cursor, "path");
                int colDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
                int colSize = CursorUtil.getColumnIndexOrThrow(cursor, "size");
                // A task with no tracks yields an empty list, not null.
                ArrayList result = new ArrayList();
                while (cursor.step()) {
                    TaskTrack track = new TaskTrack();
                    track.id = cursor.getLong(colId);
                    track.taskId = cursor.getLong(colTaskId);
                    // type and state are narrowed from long to int by a cast, so a stored value
                    // outside the int range would wrap.
                    track.type = (int) cursor.getLong(colType);
                    track.state = (int) cursor.getLong(colState);
                    // Path is the only column checked with isNull, so a NULL path becomes a null
                    // field.
                    track.setPath(cursor.isNull(colPath) ? null : cursor.getText(colPath));

                    long duration = cursor.getLong(colDuration);
                    track.setDuration(duration);
                    long size = cursor.getLong(colSize);
                    track.setSize(size);
                    result.add(track);
                }
                return result;
            } finally {
                // Runs on both a normal return and an exception, so the prepared statement is
                // released either way.
                cursor.close();
            }
        } catch (Throwable e) {
            // rethrow always throws, so this throw never completes. It lets a checked exception
            // leave invoke without being wrapped.
            throw rethrow(e);
        }
    }

    // Rethrows the original throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
