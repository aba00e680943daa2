/*
 * Builds the shared Analytics tracker once the app is ready, using apiKey, timestamp, channel and
 * version, which must be set beforehand. Logged events arrive as Bundles and are copied to storage
 * through SaveDataTask in mode 0.
 */
package app.analytics

import android.os.Bundle
import app.audio.encoder.WorkerThread
import app.events.EventCallback
import vocal.remover.backing.tracks.acapella.extractor.song.maker.App

class AnalyticsInitializer : EventCallback() {
    @JvmField
    var analytics: Analytics? = null

    /** The tracker made in onAppReady, null before the app is ready. */
    fun getAnalytics(): Analytics? = analytics
    @JvmField
    var apiKey: String? = null
    @JvmField
    var version: String? = null
    @JvmField
    var channel: String? = null
    @JvmField
    var timestamp: Long? = null

    override fun onAppReady(context: App) {
        // Each setting is unwrapped with !!, so onAppReady throws NullPointerException if any of
        // them is still null.
        val key = apiKey!!
        val startTimestamp: Long = timestamp!!
        val channelName = channel!!
        val versionName = version!!
        // 单例，首次调用时创建
        analytics = Analytics.instance ?: synchronized(Analytics.LOCK) {
            Analytics.instance
                ?: Analytics(context, key, startTimestamp, channelName, versionName).also { Analytics.instance = it }
        }
    }

    override fun onAppClosed(app: App) {
    }

    /**
     * Events logged before onAppReady are dropped because analytics is still null. Bundle values
     * can be null and are copied as they are.
     */
    override fun onEventLogged(eventName: String, params: Bundle) {
        analytics?.run {
            val map = HashMap<String, Any?>(params.size())
            for (key in params.keySet()) {
                map[key] = params.get(key)
            }
            WorkerThread(SaveDataTask(map, this, eventName, 0), 6).start()
        }
    }

    override fun onScreenOpened(cls: Class<*>, screenName: String) {
    }
}
