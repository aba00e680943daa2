/*
 * Binds SplitterTask or TaskTrack fields to INSERT OR IGNORE statements, with kind 0 choosing the
 * task and any other kind the track. b returns the SQL and a fills its placeholders, so both
 * switches must list the same columns in the same order. The first value passes through nullif(?,
 * 0), so an id of 0 is inserted as NULL rather than 0, and OR IGNORE skips a row that hits a
 * constraint conflict.
 */
package app.dispatch2;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;

public final class TaskEntityInsertAdapter extends p1.e_2 {

    public final int kind;

    public TaskEntityInsertAdapter(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void a(w1.c_2 statement, Object entity) {
        switch (kind) {
            case 0: {
                SplitterTask task = (SplitterTask) entity;
                statement.a(1, task.id);
                statement.a(2, task.state);
                statement.a(3, task.failFlag);
                statement.a(4, task.stemType);
                statement.a(5, task.duration);
                statement.a(6, task.createTime);
                statement.a(7, task.total);
                statement.a(8, task.progress);
                // The nullable strings fill placeholders 9 to 12 through b or n. Unlike the update
                // statements, nothing follows them, because an insert has no WHERE id.
                if (task.title == null) {
                    statement.b(9);
                } else {
                    statement.n(9, task.title);
                }
                if (task.source == null) {
                    statement.b(10);
                } else {
                    statement.n(10, task.source);
                }
                if (task.sourceMD5 == null) {
                    statement.b(11);
                } else {
                    statement.n(11, task.sourceMD5);
                }
                if (task.result == null) {
                    statement.b(12);
                } else {
                    statement.n(12, task.result);
                }
                break;
            }
            default: {
                // Any kind other than 0 casts to TaskTrack, so the entity must be a track.
                TaskTrack track = (TaskTrack) entity;
                statement.a(1, track.id);
                statement.a(2, track.taskId);
                statement.a(3, track.type);
                statement.a(4, track.state);
                if (track.getPath() == null) {
                    statement.b(5);
                } else {
                    statement.n(5, track.getPath());
                }
                // Duration and size fill the last two placeholders through their getters.
                statement.a(6, track.getDuration());
                statement.a(7, track.getSize());
                break;
            }
        }
    }

    @Override
    public final String b() {
        switch (kind) {
            case 0: {
                // With nullif(?, 0), a task whose id is 0 is inserted with a NULL id, and a task
                // whose id is 42 keeps 42.
                return "INSERT OR IGNORE INTO `SplitterTask` (`id`,`state`,`failFlag`,`stemType`,`duration`,`createTime`,`total`,`progress`,`title`,`source`,`sourceMD5`,`result`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }
            default: {
                return "INSERT OR IGNORE INTO `TaskTrack` (`id`,`taskId`,`type`,`state`,`path`,`duration`,`size`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }
        }
    }
}
