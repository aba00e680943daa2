package app.dispatch2;

import java.util.List;

public final class TrackWriteAction implements J4.b_2 {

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
        w1.a_2 database = (w1.a_2) arg;
        // Kind 0 inserts the tracks with insert-or-ignore. Any other kind passes them to the
        // adapter in uploadManager. Both return null.
        switch (kind) {
            case 0:
                ((TaskEntityInsertAdapter) owner.taskIdToRequest).insert(database, tracks);
                return null;
            default:
                ((EntityDeleteUpdateAdapter) owner.uploadManager).A(database, tracks);
                return null;
        }
    }
}
