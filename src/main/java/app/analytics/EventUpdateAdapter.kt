/*
 * Binds an Event2 to an UPDATE that rewrites every column of the row whose id matches. Params are
 * again stored as JSON text.
 */
package app.analytics

import androidx.room.EntityDeletionOrUpdateAdapter
import org.json.JSONObject
import androidx.sqlite.db.SupportSQLiteStatement

class EventUpdateAdapter(private val database: EventDao) : EntityDeletionOrUpdateAdapter<Any?>(database.database) {
    override fun createQuery() = "UPDATE OR ABORT `event` SET `id` = ?,`name` = ?,`params` = ?,`timestamp` = ?,`request_id` = ? WHERE `id` = ?"

    override fun bind(statement: SupportSQLiteStatement, value: Any?) {
        val param = value as Event2
        statement.bindLong(1, param.id.toLong())
        statement.bindString(2, param.name)
        val converters = database.lock

        statement.bindString(3, JSONObject(param.params).toString())
        statement.bindLong(4, param.timestamp)
        val requestId = param.requestId
        if (requestId == null)
            statement.bindNull(5)
        else
            statement.bindString(5, requestId)

        // The WHERE id uses the same value as column 1, so the row keeps its key. An event still
        // carrying id 0 updates nothing unless a row has id 0.
        statement.bindLong(6, param.id.toLong())
    }
}
