/*
 * Records usage events for the app. On construction it opens the "analytics" preferences,
 * registers itself for activity lifecycle and component callbacks, stores a random distinct id if
 * none exists, and starts a background WorkerThread running a MultiTask. Activities and fragments
 * carrying the Page annotation produce "page" events. Every event goes through track, which hands
 * its params to a SaveDataTask in mode 1 on a new WorkerThread. SaveDataTask reads app and
 * preferences from this object.
 */
package app.analytics

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.audio.encoder.WorkerThread
import app.task4.MultiTask
import audio.util.AdSessionHost
import tracking.Page
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import vocal.remover.backing.tracks.acapella.extractor.song.maker.App

/**
 * 数据跟踪管理类
 */
class Analytics(
    // Application上下文
    val app: App,
    val apiKey: String,
    val timestamp: Long,
    val channel: String,
    val version: String
) : Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    // 用于本地缓存
    val preferences: SharedPreferences
    var currentPage = EMPTY
    var pushToken: String? = null
    private val previousPage = EMPTY

    init {
        // 获取sharedPreferences
        preferences = app.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        // 监听Activity生命周期
        val application = app.applicationContext as Application
        // Registration happens during construction, so an activity created before this object
        // exists gets no onActivityCreated call and no fragment tracker.
        application.registerActivityLifecycleCallbacks(this)
        // 监听系统组件更新
        application.registerComponentCallbacks(this)
        // 如果没有did，生成一个随机的did
        val didTemp = preferences.getString(DISTINCT_ID, null)
        // A stored blank id counts as missing and is replaced too. apply writes asynchronously, so
        // the new id reaches disk after init returns.
        if (didTemp == null || didTemp.isEmpty()) {
            val edit = preferences.edit()
            edit.putString(DISTINCT_ID, UUID.randomUUID().toString())
            edit.apply()
        }
        // 启动待上传的数据
        Log.i(HBA, "upload.")
        // This is started on every construction, whether or not any event has been tracked yet.
        WorkerThread(MultiTask(this, 2), 6).start()
    }

    /**
     * 统计数据
     *
     * @param eventName  事件名字
     * @param params 事件属性
     */
    fun track(eventName: String, vararg params: Pair<String, Any>) {
        // 保存到数据库
        WorkerThread(SaveDataTask(params, this, eventName, 1), 6).start()
    }

    // 跟踪Activity的onActivityCreated
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // 注册Fragment生命周期
        if (activity is FragmentActivity) {
            // Each created FragmentActivity gets its own tracker instance. The true flag also
            // delivers callbacks for fragments in nested child fragment managers.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentPageTracker(this), true)
        }
    }

    // 跟踪Activity的  onActivityStarted
    override fun onActivityStarted(activity: Activity) {
        // Activities without the Page annotation are skipped. For an annotated one, the annotation
        // name goes into "name" and the simple class name into "class".
        val annotation = activity::class.java.getAnnotation(Page::class.java) ?: return
        val pageName = annotation.name
        val className = activity::class.java.simpleName
        track("page", "name" to pageName, "status" to "start", "type" to "activity", "class" to className)
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    // 跟踪Activity的onActivityStopped
    override fun onActivityStopped(activity: Activity) {
        // This mirrors onActivityStarted with status "stop", so each visible spell of an annotated
        // activity yields a start and stop pair.
        val annotation = activity::class.java.getAnnotation(Page::class.java) ?: return
        val pageName = annotation.name
        val className = activity::class.java.simpleName
        track("page", "name" to pageName, "status" to "stop", "type" to "activity", "class" to className)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onTrimMemory(level: Int) {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {}

    override fun onLowMemory() {}

    companion object {
        private const val DISTINCT_ID = "did"

        // 单例对象
        @JvmField
        var instance: Analytics? = null

        // 缓存的名字
        private const val NAME = "analytics"

        private const val EMPTY = ""
        private const val HBA = "HBA"

        /**
         * AnalyticsInitializer synchronizes on this object while it creates and publishes
         * instance.
         */
        @JvmField
        val LOCK = AdSessionHost(28)
    }
}
