/*
 * Stores one event on a background thread. It logs each param, writes the current time under
 * "last_save_ts" in the tracker's preferences, creates the Room database "analytics" on first use,
 * then inserts an Event2 through its DAO. mode picks the shape of data: 0 means a HashMap copied
 * from a Bundle, and any other value means the Pair array passed to track. Apart from that
 * conversion, both branches do the same work.
 */
package app.analytics

import android.util.Log
import com.welnedor.analytics.superlabanalytics.AnalyticsDatabase
import androidx.room.Room

class SaveDataTask(private val data: Any, private val analytics: Analytics, private val eventName: String, private val mode: Int) : () -> Unit {
    override operator fun invoke() {
        when (mode) {
            0 -> {
                // Mode 0 must come with a HashMap; anything else throws ClassCastException here.
                val map = data as HashMap<*, *>
                Log.i("HBA", "save data.")
                for (item in map) {
                    Log.i("HBA", "save item = $item")
                }
                // The save time is written before the insert, so it is recorded even if the insert
                // then throws.
                val timestamp = System.currentTimeMillis()
                val prefs = analytics.preferences// 更新最后保存时间戳
                prefs.edit().run {
                    putLong("last_save_ts", timestamp)
                    apply()
                }
                val app = analytics.app
                // 数据库单例，首次使用时创建
                val db = AnalyticsDatabase.instance ?: synchronized(AnalyticsDatabase::class.java) {
                    AnalyticsDatabase.instance
                        ?: (Room.databaseBuilder(app, AnalyticsDatabase::class.java, "analytics").build() as AnalyticsDatabase)
                            .also { AnalyticsDatabase.instance = it }
                }
                val eventDao = db.eventDao()
                // The two-argument Event2 constructor gives id 0 and its own timestamp, taken just
                // after last_save_ts.
                eventDao.insert(Event2(eventName, map.toMap() as Map<String, Any>))
            }
            else -> {
                // toMap keeps the last value for a repeated key; for example, "a" to 1 followed by
                // "a" to 2 stores a=2.
                val map = data as Array<out Pair<String, Any>>
                Log.i("HBA", "save data.")
                for (item in map) {
                    Log.i("HBA", "save item = $item")
                }
                val timestamp = System.currentTimeMillis()
                val prefs = analytics.preferences// 更新最后保存时间戳
                prefs.edit().run {
                    putLong("last_save_ts", timestamp)
                    apply()
                }
                val app = analytics.app
                // 数据库单例，首次使用时创建
                val db = AnalyticsDatabase.instance ?: synchronized(AnalyticsDatabase::class.java) {
                    AnalyticsDatabase.instance
                        ?: (Room.databaseBuilder(app, AnalyticsDatabase::class.java, "analytics").build() as AnalyticsDatabase)
                            .also { AnalyticsDatabase.instance = it }
                }
                val eventDao = db.eventDao()
                eventDao.insert(Event2(eventName, map.toMap()))
            }
        }
    }
}
