/*
 * Binds an Event2 to a Room insert for the event table. Its params are stored as JSON object text,
 * and the placeholder order matches the column list.
 */
package app.analytics

import androidx.room.EntityInsertionAdapter
import org.json.JSONObject
import androidx.sqlite.db.SupportSQLiteStatement

class EventInsertAdapter(private val database: EventDao) : EntityInsertionAdapter<Any?>(database.database) {
    /**
     * nullif turns an id of 0 into NULL, so a new event is never inserted with the literal id 0.
     * OR ABORT fails the statement on a constraint conflict.
     */
    override fun createQuery() = "INSERT OR ABORT INTO `event` (`id`,`name`,`params`,`timestamp`,`request_id`) VALUES (nullif(?, 0),?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, value: Any?) {
        // Any value other than an Event2 makes this cast throw ClassCastException.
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
    }
}
