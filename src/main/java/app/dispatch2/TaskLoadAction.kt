/*
 * Kind 0 finds the newest SplitterTask matching a source MD5 and stem type in state 10, and
 * returns it with its TaskTrack rows as a TaskWithTracks, or null when none matches. It first
 * collects the ids of the result rows, loads their tracks through SplitterTaskManager.loadTracks,
 * then rewinds the statement to build the task from the first row. Any other kind sets a lyric
 * line's time and refreshes that row in the editor adapter, using stemType as the adapter
 * position.
 */
package app.dispatch2

import db.SqliteDatabase
import util.CursorUtil
import app.lyrics.LrcEntry as LyricLine
import sparse.LongSparseMap
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.LyricsEditorActivity

class TaskLoadAction(
    @JvmField val owner: Any?,
    @JvmField val arg: Any?,
    @JvmField val stemType: Int,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val connection = p1 as SqliteDatabase
            val manager = owner as SplitterTaskManager
            // ORDER BY id DESC LIMIT 1 leaves at most one row, the one with the highest id.
            val statement = connection.prepare("SELECT * FROM SplitterTask WHERE sourceMD5 = ? AND stemType = ? AND state = ? ORDER BY id DESC LIMIT 1")
            try {
                statement.bindText(1, arg as String)
                statement.bindLong(2, stemType.toLong())
                // State is fixed at 10; arg and stemType supply the other two filters.
                statement.bindLong(3, 10L)
                // Column positions are looked up by name because SELECT * fixes no column order.
                val columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(statement, "id")
                val columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(statement, "state")
                val columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(statement, "failFlag")
                val columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(statement, "stemType")
                val columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(statement, "duration")
                val columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(statement, "createTime")
                val columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(statement, "total")
                val columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(statement, "progress")
                val columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(statement, "title")
                val columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(statement, "source")
                val columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(statement, "sourceMD5")
                val columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(statement, "result")
                val longSparseArray = LongSparseMap()
                // First pass: registers an empty list for each distinct non-null id; a repeated id
                // keeps its first list.
                while (statement.step()) {
                    val tmpKey = if (statement.isNull(columnIndexOrThrow)) null else statement.getLong(columnIndexOrThrow)
                    if (tmpKey != null) {
                        if (longSparseArray.indexOfKey(tmpKey) < 0) {
                            longSparseArray.put(tmpKey, ArrayList<TaskTrack>())
                        }
                    }
                }
                // Rewinds the statement so the second pass starts again at the first row.
                statement.reset()
                // Adds each track row to the list stored under its taskId in the map.
                manager.loadTracks(connection, longSparseArray)
                var result: TaskWithTracks? = null
                if (statement.step()) {
                    val task: SplitterTask?
                    if (
                        (statement.isNull(columnIndexOrThrow)) &&
                        (statement.isNull(columnIndexOrThrow2)) &&
                        (statement.isNull(columnIndexOrThrow3)) &&
                        (statement.isNull(columnIndexOrThrow4)) &&
                        (statement.isNull(columnIndexOrThrow5)) &&
                        (statement.isNull(columnIndexOrThrow6)) &&
                        (statement.isNull(columnIndexOrThrow7)) &&
                        (statement.isNull(columnIndexOrThrow8)) &&
                        (statement.isNull(columnIndexOrThrow9)) &&
                        (statement.isNull(columnIndexOrThrow10)) &&
                        (statement.isNull(columnIndexOrThrow11)) &&
                        (statement.isNull(columnIndexOrThrow12))
                    ) {
                        task = null
                    } else {
                        task = SplitterTask()
                        task.id = statement.getLong(columnIndexOrThrow)
                        task.state = statement.getLong(columnIndexOrThrow2).toInt()
                        task.failFlag = statement.getLong(columnIndexOrThrow3).toInt()
                        task.stemType = statement.getLong(columnIndexOrThrow4).toInt()
                        task.duration = statement.getLong(columnIndexOrThrow5).toInt()
                        task.createTime = statement.getLong(columnIndexOrThrow6)
                        task.total = statement.getLong(columnIndexOrThrow7)
                        task.progress = statement.getLong(columnIndexOrThrow8)
                        task.title = if (statement.isNull(columnIndexOrThrow9)) null else statement.getText(columnIndexOrThrow9)
                        task.source = if (statement.isNull(columnIndexOrThrow10)) null else statement.getText(columnIndexOrThrow10)
                        task.sourceMD5 = if (statement.isNull(columnIndexOrThrow11)) null else statement.getText(columnIndexOrThrow11)
                        task.result = if (statement.isNull(columnIndexOrThrow12)) null else statement.getText(columnIndexOrThrow12)
                    }
                    val tmpKey2 = if (statement.isNull(columnIndexOrThrow)) null else statement.getLong(columnIndexOrThrow)
                    // A null id gets a fresh empty list; otherwise the list registered in the
                    // first pass is used.
                    val tracksList = if (tmpKey2 != null) longSparseArray.get(tmpKey2) as ArrayList<TaskTrack>? else ArrayList<TaskTrack>()
                    val taskWithTracks = TaskWithTracks()
                    taskWithTracks.task = task
                    taskWithTracks.tracks = tracksList
                    result = taskWithTracks
                }
                // Stays null when no row matched.
                result
            } finally {
                statement.close()
            }
        }
        else -> {
            // Lyric branch: p1 must be a Long, and stemType is the adapter position refreshed
            // after the time changes.
            val v = p1 as Long
            (owner as LyricLine).time = v
            val adapter = (arg as LyricsEditorActivity).adapter
            adapter.notifyItemChanged(stemType)
            Unit
        }
    }
}
