/*
 * Each call follows the same path: createQuery picks the SQL for the kind, bind fills its
 * placeholders, and handle prepares, binds and steps one statement, then reads the connection's
 * changed-row count before closing it. handleAll adds these counts over many entities. The update
 * kinds borrow BasicEntityUpdateAdapter's bind for the SET part, so their column lists must match
 * its INSERT order.
 */
package app.dispatch2;

import db.SqliteConnection;
import db.SqliteDatabase;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;

/**
 * The task DAO's delete and update adapters, by kind: 0 deletes SplitterTask rows, 1 deletes
 * TaskTrack rows, 2 updates SplitterTask rows, 3 updates TaskTrack rows, each matched by id.
 * handle and handleAll return the number of rows changed.
 */
public final class EnqueueRetryRunnable {

    public final int kind;

    public EnqueueRetryRunnable(int kind) {
        this.kind = kind;
    }

    public String createQuery() {
        switch (kind) {
            case 0:
                return "DELETE FROM `SplitterTask` WHERE `id` = ?";
            case 1:
                return "DELETE FROM `TaskTrack` WHERE `id` = ?";
            case 2:
                // SET also writes id, so placeholders 1 to 12 line up with the insert adapter's
                // binding and 13 is the WHERE id.
                return "UPDATE OR ABORT `SplitterTask` SET `id` = ?,`state` = ?,`failFlag` = ?,`stemType` = ?,`duration` = ?,`createTime` = ?,`total` = ?,`progress` = ?,`title` = ?,`source` = ?,`sourceMD5` = ?,`result` = ? WHERE `id` = ?";
            default:
                return "UPDATE OR ABORT `TaskTrack` SET `id` = ?,`taskId` = ?,`type` = ?,`state` = ?,`path` = ?,`duration` = ?,`size` = ? WHERE `id` = ?";
        }
    }

    public void bind(SqliteConnection statement, Object entity) {
        switch (kind) {
            case 0:
                statement.bindLong(1, ((SplitterTask) entity).id);
                break;
            case 1:
                statement.bindLong(1, ((TaskTrack) entity).id);
                break;
            case 2: {
                SplitterTask task = (SplitterTask) entity;
                // The insert adapter's kind 0 binding fills placeholders 1 to 12, and the WHERE id
                // goes last.
                new BasicEntityUpdateAdapter(0).bind(statement, task);
                statement.bindLong(13, task.id);
                break;
            }
            default: {
                TaskTrack track = (TaskTrack) entity;
                new BasicEntityUpdateAdapter(1).bind(statement, track);
                // TaskTrack has seven columns, so its WHERE id is placeholder 8.
                statement.bindLong(8, track.id);
                break;
            }
        }
    }

    public int handle(SqliteDatabase connection, Object entity) {
        SqliteConnection statement = connection.prepare(createQuery());
        try {
            bind(statement, entity);
            statement.step();
            // The count is read right after the step, before finally closes the statement.
            return connection.lastChangedRows;
        } finally {
            statement.close();
        }
    }

    /**
     * Sums the per-entity counts: three entities, one with no matching id, give 2 when each of the
     * others matches one row. An empty iterable gives 0.
     */
    public int handleAll(SqliteDatabase connection, Iterable entities) {
        int changed = 0;
        for (Object entity : entities) {
            changed += handle(connection, entity);
        }
        return changed;
    }
}
