/*
 * Supplies the SQL text and binds the entity fields for delete and update statements on
 * SplitterTask, TaskTrack and event rows, with kind picking the statement. m returns the SQL for
 * the kind and f binds the matching entity's fields in the same placeholder order, so the two
 * switches must stay aligned. Kinds 0 and 1 delete a task or track by id, 2 and 3 rewrite every
 * column of a task or track, and any other kind deletes an event by id.
 */
package app.dispatch2;

import H1.r_2;

import app.analytics.Event2;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;

public final class EntityDeleteUpdateAdapter extends r_2 {

    /**
     * Fixed at construction; it picks both the SQL string in m and the binding branch in f.
     */
    public final int kind;

    public EntityDeleteUpdateAdapter(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final String m() {
        switch (kind) {
            case 0:
                return "DELETE FROM `SplitterTask` WHERE `id` = ?";
            case 1:
                return "DELETE FROM `TaskTrack` WHERE `id` = ?";
            case 2:
                // OR IGNORE skips a task row that hits a constraint conflict, while the TaskTrack
                // update in case 3 uses OR ABORT and fails instead.
                return "UPDATE OR IGNORE `SplitterTask` SET `id` = ?,`state` = ?,`failFlag` = ?,`stemType` = ?,`duration` = ?,`createTime` = ?,`total` = ?,`progress` = ?,`title` = ?,`source` = ?,`sourceMD5` = ?,`result` = ? WHERE `id` = ?";
            case 3:
                return "UPDATE OR ABORT `TaskTrack` SET `id` = ?,`taskId` = ?,`type` = ?,`state` = ?,`path` = ?,`duration` = ?,`size` = ? WHERE `id` = ?";
            default:
                return "DELETE FROM `event` WHERE `id` = ?";
        }
    }

    @Override
    public final void f(w1.c_2 statement, Object entity) {
        switch (kind) {
            case 0:
                statement.a(1, ((SplitterTask) entity).id);
                break;
            case 1:
                statement.a(1, ((TaskTrack) entity).id);
                break;
            case 2: {
                SplitterTask task = (SplitterTask) entity;
                statement.a(1, task.id);
                statement.a(2, task.state);
                statement.a(3, task.failFlag);
                statement.a(4, task.stemType);
                statement.a(5, task.duration);
                statement.a(6, task.createTime);
                statement.a(7, task.total);
                statement.a(8, task.progress);
                // Each nullable string field goes to b when null and to n otherwise, which keeps
                // placeholders 9 to 12 in the SET list's order.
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
                // Index 13 is the WHERE `id` = ? placeholder, so the id is bound twice: once as
                // the new value of the id column and once to pick the row.
                statement.a(13, task.id);
                break;
            }
            case 3: {
                TaskTrack track = (TaskTrack) entity;
                statement.a(1, track.id);
                statement.a(2, track.taskId);
                statement.a(3, track.type);
                statement.a(4, track.state);
                // Path, duration and size come through getters, while the other track fields are
                // read directly.
                if (track.getPath() == null) {
                    statement.b(5);
                } else {
                    statement.n(5, track.getPath());
                }
                statement.a(6, track.getDuration());
                statement.a(7, track.getSize());
                // Placeholders 1 to 7 follow the SET list, and 8 is the WHERE id.
                statement.a(8, track.id);
                break;
            }
            default: {
                // Any kind outside 0 to 3 casts the entity to Event2, so it must be given an
                // Event2.
                statement.a(1, ((Event2) entity).id);
                break;
            }
        }
    }
}
