/*
 * Loads the event table as Event2 objects ordered by id, as a callback that runs against an open
 * database. Each row's params JSON becomes a map, and request_id is copied when it is present.
 */
package app.queries

import androidx.sqlite.db.SupportSQLiteDatabase
import app.analytics.Event2
import org.json.JSONObject

/** Reads every stored analytics event, oldest first, with its params parsed back from JSON. */
class EventsQuery(private val dao: Any?) : (SupportSQLiteDatabase) -> List<Event2> {
    override fun invoke(db: SupportSQLiteDatabase): List<Event2> {
        val events = ArrayList<Event2>()
        db.query("SELECT * FROM `event` ORDER BY `id`").use { c ->
            val idCol = c.getColumnIndex("id")
            val nameCol = c.getColumnIndex("name")
            val paramsCol = c.getColumnIndex("params")
            val timeCol = c.getColumnIndex("timestamp")
            val requestCol = c.getColumnIndex("request_id")
            while (c.moveToNext()) {
                val params = HashMap<String, Any>()
                // A NULL params column gives an empty map. A string that is not valid JSON makes
                // JSONObject throw, which ends the whole query.
                val json = if (c.isNull(paramsCol)) null else c.getString(paramsCol)
                if (json != null) {
                    val obj = JSONObject(json)
                    for (key in obj.keys()) params[key] = obj.get(key)
                }
                // A NULL name becomes an empty string.
                val event = Event2(c.getInt(idCol), c.getString(nameCol) ?: "", params, c.getLong(timeCol))
                // getColumnIndex returns -1 when request_id is not in the table, so such rows
                // still load with requestId left unset.
                if (requestCol >= 0 && !c.isNull(requestCol)) event.requestId = c.getString(requestCol)
                events.add(event)
            }
        }
        return events
    }
}
