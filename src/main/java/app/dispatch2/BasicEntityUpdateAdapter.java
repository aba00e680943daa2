/*
 * Each insert runs in the same steps: createQuery picks the INSERT for the kind, bind fills its
 * placeholders by position, and insert prepares, binds, steps and closes one statement per entity.
 * The list overload repeats this for each entity. EnqueueRetryRunnable reuses bind with kinds 0
 * and 1 to fill the SET columns of its updates, so the column order here must stay in step with
 * its UPDATE statements.
 */
package app.dispatch2;

import java.util.List;

import db.SqliteConnection;
import db.SqliteDatabase;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;

/**
 * The task DAO's insert adapter: kind 0 writes SplitterTask rows, any other kind TaskTrack rows.
 * An id of 0 is stored as NULL so SQLite assigns a new rowid; a conflicting row is skipped.
 */
public final class BasicEntityUpdateAdapter {

    public final int kind;

    public BasicEntityUpdateAdapter(int kind) {
        this.kind = kind;
    }

    public String createQuery() {
        if (kind == 0) {
            // Twelve columns, so bind for kind 0 fills placeholders 1 through 12 in this exact
            // order.
            return "INSERT OR IGNORE INTO `SplitterTask` (`id`,`state`,`failFlag`,`stemType`,`duration`,`createTime`,`total`,`progress`,`title`,`source`,`sourceMD5`,`result`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
        }
        return "INSERT OR IGNORE INTO `TaskTrack` (`id`,`taskId`,`type`,`state`,`path`,`duration`,`size`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
    }

    /** Binds the entity's columns in the order of createQuery. */
    public void bind(SqliteConnection statement, Object entity) {
        if (kind == 0) {
            SplitterTask task = (SplitterTask) entity;
            // The id goes into the nullif placeholder, so a task whose id is still 0 gets a new
            // rowid from SQLite.
            statement.bindLong(1, task.id);
            statement.bindLong(2, task.state);
            statement.bindLong(3, task.failFlag);
            statement.bindLong(4, task.stemType);
            statement.bindLong(5, task.duration);
            statement.bindLong(6, task.createTime);
            statement.bindLong(7, task.total);
            statement.bindLong(8, task.progress);
            bindText(statement, 9, task.title);
            bindText(statement, 10, task.source);
            bindText(statement, 11, task.sourceMD5);
            bindText(statement, 12, task.result);
        } else {
            TaskTrack track = (TaskTrack) entity;
            statement.bindLong(1, track.id);
            statement.bindLong(2, track.taskId);
            statement.bindLong(3, track.type);
            statement.bindLong(4, track.state);
            // A null path is written as SQL NULL through bindText.
            bindText(statement, 5, track.getPath());
            statement.bindLong(6, track.getDuration());
            statement.bindLong(7, track.getSize());
        }
    }

    /**
     * Binds NULL instead of text when the value is null, so entities with unset strings can still
     * be stored.
     */
    static void bindText(SqliteConnection statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindText(index, value);
        }
    }

    public void insert(SqliteDatabase connection, Object entity) {
        // A fresh statement per entity; the finally closes it even when bind or step throws, for
        // example on an entity of the wrong class for this kind.
        SqliteConnection statement = connection.prepare(createQuery());
        try {
            bind(statement, entity);
            // One step runs the insert; with OR IGNORE a conflicting row leaves the table as it
            // was and raises no error.
            statement.step();
        } finally {
            statement.close();
        }
    }

    /**
     * An empty list inserts nothing; if one entity throws, the loop stops and the entities before
     * it have already been stepped.
     */
    public void insert(SqliteDatabase connection, List entities) {
        for (Object entity : entities) {
            insert(connection, entity);
        }
    }
}
