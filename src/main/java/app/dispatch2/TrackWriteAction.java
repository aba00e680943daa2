/*
 * Writes a list of tracks through one of the manager's helpers, chosen by kind, using the given
 * database. Kind 0 passes them to the insert of the adapter held in taskIdToRequest, any other
 * kind passes them to handleAll on uploadManager, and both return null.
 */
package app.dispatch2;

import db.SqliteDatabase;
import java.util.List;

public final class TrackWriteAction implements kotlin.jvm.functions.Function1 {

    public final int kind;
    public final SplitterTaskManager owner;
    public final List tracks;

    public TrackWriteAction(SplitterTaskManager manager, List tracks, int kind) {
        this.kind = kind;
        this.owner = manager;
        this.tracks = tracks;
    }

    @Override
    public final Object invoke(Object arg) {
        int kind = this.kind;
        SqliteDatabase database = (SqliteDatabase) arg;
        switch (kind) {
            case 0:
                ((BasicEntityUpdateAdapter) owner.taskIdToRequest).insert(database, tracks);
                return null;
            default:
                ((EnqueueRetryRunnable) owner.uploadManager).handleAll(database, tracks);
                return null;
        }
    }
}
