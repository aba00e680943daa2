/*
 * Runs one of several actions chosen by kind, and each branch casts payload to the type it
 * expects, so a mismatched payload throws ClassCastException. Kind 0 returns the payload as a
 * Throwable, 1 opens the chord feature, 2 uploads stored analytics events, 3 requests audio focus,
 * 4 reads an analyzer's cancelled flag and 11 returns an array iterator. Every other kind returns
 * null. Kind 2 sleeps and does network I/O, so on Android it must run off the main thread.
 */
package app.task4

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.SystemClock
import android.util.Log
import app.analytics.Analytics
import app.analytics.Event2
import app.analytics.EventDao
import persistence.DatabaseCalls
import app.audio2.AudioPlayer
import app.chord.transcription.ChordAnalyzer
import helper.ActivityHelper
import app.queries.EventsQuery
import com.welnedor.analytics.superlabanalytics.AnalyticsDatabase
import java.net.URL
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import util.databaseBuilder
import util.toMD5
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity

class MultiTask(val payload: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            // Returns the Throwable instead of throwing it; the cast only checks its type.
            0 -> return payload as Throwable
            1 -> {
                ActivityHelper.openFeature(payload as ChordPlayActivity, "chord")
                return Unit
            }
            2 -> {
                val analytics = payload as Analytics

                // Blocks the calling thread for five seconds before preferences and the database
                // are read.
                SystemClock.sleep(5000)
                val referUrl = analytics.preferences.getString("refer_url", null)
                // Shared database instance, created once under a class lock.
                val appDatabase = AnalyticsDatabase.instance ?: synchronized(AnalyticsDatabase::class.java) {
                    AnalyticsDatabase.instance
                        ?: (databaseBuilder(analytics.app, AnalyticsDatabase::class.java, "analytics").build() as AnalyticsDatabase)
                            .also { AnalyticsDatabase.instance = it }
                }
                val eventDao = appDatabase.eventDao()
                // Refers to the same object as eventDao, cast so its database can be handed to the
                // query.
                val eventDaoImpl = eventDao as EventDao
                @Suppress("UNCHECKED_CAST")
                val events2List = DatabaseCalls.execute(eventDaoImpl.database, true, true, EventsQuery(eventDaoImpl)) as List<Event2>
                // Read once and used both in the request id and as the uuid field.
                val currentPage = analytics.currentPage
                // With no stored events nothing is sent and last_upload_ts stays unchanged.
                if (events2List.isNotEmpty()) {
                    var pseudoId = analytics.preferences.getString("pseudo_did", null)
                    // Generated only when absent and then cached in preferences, so later runs
                    // reuse the same id.
                    if (pseudoId == null) {
                        // Pseudo device id derived from build properties and the serial.
                        val pseudoBase = "35" + (Build.BOARD.length % 10) + (Build.BRAND.length % 10) + (Build.CPU_ABI.length % 10) + (Build.DEVICE.length % 10) + (Build.DISPLAY.length % 10) + (Build.HOST.length % 10) + (Build.ID.length % 10) + (Build.MANUFACTURER.length % 10) + (Build.MODEL.length % 10) + (Build.PRODUCT.length % 10) + (Build.TAGS.length % 10) + (Build.TYPE.length % 10) + (Build.USER.length % 10)
                        // The high half is the digit string's hash and the low half the serial's
                        // hash, each sign-extended from Int to Long.
                        pseudoId = UUID(pseudoBase.hashCode().toLong(), Build.SERIAL.hashCode().toLong()).toString()

                        val editor = analytics.preferences.edit()
                        editor.putString("pseudo_did", pseudoId)
                        editor.apply()
                    }
                    val timestamp = System.currentTimeMillis()
                    val editor = analytics.preferences.edit()
                    editor.putLong("last_upload_ts", timestamp)
                    editor.apply()
                    // One request id per run, taken from the page and current time, e.g. page p at
                    // 1000 gives toMD5 of "p_1000".
                    val requestId = "${currentPage}_$timestamp".toMD5()
                    // Only events without an id take the new one, so events left from a failed
                    // earlier run keep their old id and travel as their own batch.
                    events2List.filter {
                        it.requestId.isNullOrEmpty()
                    }.forEach {
                        it.requestId = requestId
                    }
                    // Writes the assigned ids back before any upload, so events that fail to send
                    // keep them next run.
                    eventDao.update(*events2List.toTypedArray())

                    val metrics = analytics.app.resources.displayMetrics
                    // Parses refer_url as a query string: "utm_source=a&utm_medium" maps
                    // utm_source to a and utm_medium to an empty string; "k=b=c" keeps only b, and
                    // a repeated key keeps its last value.
                    val utmSourceMap = referUrl?.split("&")?.map { param ->
                        val parts = param.split("=")
                        if (parts.size > 1) parts[0] to parts[1] else parts[0] to ""
                    }?.toMap()
                    // Each distinct request id becomes one POST, so a run sends the new batch plus
                    // any older batches still stored.
                    events2List.groupBy {
                        it.requestId
                    }.forEach { (requestId, events) ->
                        val con = try {
                            URL("https://stat.analytics.example/log/vremover_oversea").openConnection() as HttpsURLConnection
                        } catch (e: Exception) {
                            // If the connection cannot be created, this batch is skipped and its
                            // events remain stored.
                            return@forEach
                        }
                        try {
                            con.doOutput = true
                            con.doInput = true
                            con.requestMethod = "POST"
                            con.connect()
                            val os = con.outputStream
                            // groupBy only builds groups that have members, so events[0] always
                            // exists for the ts field.
                            val responseData = mapOf(
                                "request_id" to requestId,
                                "uuid" to currentPage,
                                "pdid" to pseudoId,
                                "fire_token" to analytics.pushToken,
                                "metrics" to mapOf(
                                    "os" to "Android",
                                    "os_sdk_level" to Build.VERSION.SDK_INT,
                                    "brand" to Build.BRAND,
                                    "model" to Build.MODEL,
                                    "resolution" to "${metrics.widthPixels}x${metrics.heightPixels}",
                                    "version_code" to analytics.timestamp,
                                    "version_name" to analytics.channel,
                                    "channel" to analytics.apiKey,
                                    "utm_source" to (utmSourceMap?.get("utm_source") ?: ""),
                                    "utm_medium" to (utmSourceMap?.get("utm_medium") ?: ""),
                                    "ts" to events[0].timestamp,
                                    "lang" to analytics.version
                                ),
                                "events" to events.map {
                                    // Each event becomes a one-entry map from its name to a copy
                                    // of its params with ts added, leaving the stored params map
                                    // untouched.
                                    mapOf(
                                        it.name to it.params.toMutableMap().apply {
                                            put("ts", it.timestamp)
                                        }
                                    )
                                }
                            )
                            val data = JSONObject(responseData).toString()
                            Log.i("HBA", "upload data.")
                            // The body is a single data= field holding the raw JSON text, without
                            // URL encoding.
                            os.write("data=$data".toByteArray())
                            // Reading the status finishes the request; for codes of 400 or above
                            // inputStream throws, the catch swallows it and the events stay
                            // stored.
                            val responseCode = con.responseCode
                            con.inputStream.readBytes().also {
                                Log.i("HBA", "upload response $responseCode. ${String(it)}")
                            }
                            // Events are deleted only on exactly 200, so other success codes also
                            // leave them for a later run.
                            if (responseCode == HttpsURLConnection.HTTP_OK) {
                                eventDao.delete(*events.toTypedArray())
                            }
                        } catch (e: Exception) {
                            // A failed upload leaves its events for the next run.
                        } finally {
                            // Runs after success, failure or a skipped delete alike.
                            con.disconnect()
                        }
                    }
                }
                return Unit
            }
            3 -> {
                val audioPlayer = payload as AudioPlayer

                // Without an AudioManager no focus is requested and focusRequest keeps its
                // previous value; startTask must be set beforehand because the builder call uses
                // !! on it.
                if (audioPlayer.audioManager != null) {
                    // Request audio focus
                    val audioFocusRequest =
                        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(
                                AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build(),
                            )
                            .setOnAudioFocusChangeListener(audioPlayer.startTask!!)
                            .build()
                    audioPlayer.focusRequest = audioFocusRequest
                    // The granted or denied result is not checked, so focusRequest is stored
                    // whatever the outcome.
                    audioPlayer.audioManager?.requestAudioFocus(audioFocusRequest)
                }
                // Returns null, unlike kinds 1 and 2, which return Unit.
                return null
            }
            4 -> {
                payload as ChordAnalyzer
                // Returns the analyzer's cancelled value as it is.
                return payload.cancelled
            }
            11 -> {
                // Gives a plain iterator over the array, the same kind of array MultiIterable
                // walks in its default case.
                return (payload as Array<*>).iterator()
            }
            else -> return null
        }
    }
}
