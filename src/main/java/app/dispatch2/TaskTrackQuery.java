package app.dispatch2;

import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;

public final class TaskTrackQuery implements J4.b_2 {

    public final long taskId;

    public TaskTrackQuery(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public final Object invoke(Object arg) {
        // Anything thrown, including by close(), passes through rethrow with its original type.
        try {
            long taskId = this.taskId;
            w1.a_2 db = (w1.a_2) arg;
            w1.c_2 cursor = db.H(
                    "SELECT * FROM TaskTrack WHERE taskId = ?"
            );
            try {
                // Parameter indexes are 1-based; this fills the single taskId placeholder.
                cursor.a(1, taskId);
                // Column indexes are looked up by name once, not per row.
                int colId = v1.i_2.f(cursor, "id");
                int colTaskId = v1.i_2.f(cursor, "taskId");
                int colType = v1.i_2.f(cursor, "type");
                int colState = v1.i_2.f(cursor, "state");
                int colPath = v1.i_2.f(cursor, "path");
                int colDuration = v1.i_2.f(cursor, "duration");
                int colSize = v1.i_2.f(cursor, "size");
                ArrayList result = new ArrayList();
                while (cursor.G()) {
                    TaskTrack track = new TaskTrack();
                    track.id = cursor.getLong(colId);
                    track.taskId = cursor.getLong(colTaskId);
                    // type and state are stored as integers and narrowed from long to int.
                    track.type = (int) cursor.getLong(colType);
                    track.state = (int) cursor.getLong(colState);
                    // A NULL path stays null rather than becoming an empty string.
                    track.setPath(cursor.isNull(colPath) ? null : cursor.w(colPath));

                    long duration = cursor.getLong(colDuration);
                    track.setDuration(duration);
                    long size = cursor.getLong(colSize);
                    track.setSize(size);
                    result.add(track);
                }
                return result;
            } finally {
                // The cursor is closed whether the loop finishes or throws.
                cursor.close();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows the original throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
