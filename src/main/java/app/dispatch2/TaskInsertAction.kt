/*
 * Runs one SplitterTask write on a database connection, chosen by kind, using helpers held by a
 * SplitterTaskManager built in its database role. Kind 0 inserts the row and returns its new row
 * id or -1, kind 1 hands the task to the handler helper and returns null, and any other kind
 * returns the activity helper's result.
 */
package app.dispatch2

import db.SqliteDatabase
import dbutil.ConnectionUtil
import resources.Closeables
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask

class TaskInsertAction(
    @JvmField val owner: SplitterTaskManager,
    @JvmField val task: SplitterTask,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val connection = p1 as SqliteDatabase
        when (kind) {
            0 -> {
                val b = owner.pendingTasks as BasicEntityUpdateAdapter
                // nullif(?, 0) stores an id of 0 as NULL; OR IGNORE turns a conflicting insert
                // into a no-op rather than an error.
                val statement = connection.prepare("INSERT OR IGNORE INTO `SplitterTask` (`id`,`state`,`failFlag`,`stemType`,`duration`,`createTime`,`total`,`progress`,`title`,`source`,`sourceMD5`,`result`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)")
                try {
                    b.bind(statement, task)
                    statement.step()
                } catch (e: Throwable) {
                    try {
                        throw e
                    } finally {
                        Closeables.closeWithCause(statement, e)
                    }
                }
                Closeables.closeWithCause(statement, null)
                // No row was inserted when nothing changed.
                return if (ConnectionUtil.changedRows(connection) == 0) -1L
                else {
                    // Read on the same connection right after the insert; e.g. 42 when the new row
                    // got rowid 42.
                    val rowIdStatement = connection.prepare("SELECT last_insert_rowid()")
                    val rowId = try {
                        rowIdStatement.step()
                        rowIdStatement.getLong(0)
                    } catch (e: Throwable) {
                        try {
                            throw e
                        } finally {
                            Closeables.closeWithCause(rowIdStatement, e)
                        }
                    }
                    Closeables.closeWithCause(rowIdStatement, null)
                    rowId
                }
            }
            1 -> {
                (owner.handler as EnqueueRetryRunnable).handle(connection, task)
                return null
            }
            else -> return (owner.activity as EnqueueRetryRunnable).handle(connection, task)
        }
    }
}
