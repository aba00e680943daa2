/*
 * Serves three roles chosen by constructor, reusing the same seven Any? fields for different
 * objects in each. In the activity role it toggles a content view, a loading view and a lazily
 * inflated error panel, with a delayed auto-hide of the loading view. In the upload role it moves
 * queued tasks into an active map and starts at most three storage uploads. In the database role
 * it holds insert and track helpers, saves tasks and loads tracks for tasks. Methods cast fields
 * to the types their role stored, so calling a method on an instance built by another constructor
 * throws ClassCastException.
 */
package app.dispatch2

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewStub
import androidx.lifecycle.MutableLiveData
import app.subscription.RefreshRunnable
import com.dorvirix.billing.BaseSubActivity
import db.SqliteConnection
import db.SqliteDatabase
import util.CursorUtil
import util.DatabaseUtil
import files.CursorUtil2
import app.download2.AppExecutors
import java.io.File
import app.dispatch.SwitchRunnable
import sparse.LongSparseMap
import app.firebase.UploadCancelListener
import app.firebase.UploadFailureListener
import app.firebase.UploadManager
import app.firebase.UploadPausedListener
import app.firebase.UploadProgressListener
import app.firebase.UploadSuccessListener
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskProgressData
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql.TaskDatabase_Impl

class SplitterTaskManager {
    /**
     * Content view in the activity role, the owning manager in the upload role, the
     * TaskDatabase_Impl in the database role.
     */
    @JvmField val primaryView: Any?
    @JvmField val pendingTasks: Any?
    @JvmField var taskIdToRequest: Any? = null
    /**
     * Host activity, map of upload id to active TaskWithTracks, or an EnqueueRetryRunnable,
     * depending on role.
     */
    @JvmField val activity: Any?
    @JvmField val uploadManager: Any?
    @JvmField val handler: Any?
    @JvmField val hideRunnable: Any?

    /** In the upload role (the DAO constructor), the LiveData that hideRunnable holds. */
    val outputs: Any? get() = hideRunnable

    constructor(activity: BaseSubActivity, dirtyFlagRunnable: RefreshRunnable?) {
        // The main-looper handler makes the delayed hide run on the UI thread.
        handler = Handler(Looper.getMainLooper())
        // Hides the loading view; showLoading reposts it 8 s after each call.
        hideRunnable = Runnable { (pendingTasks as View).setVisibility(View.GONE) }
        this.activity = activity
        this.uploadManager = dirtyFlagRunnable
        // Both views are looked up once here; later methods reuse these references without looking
        // them up again.
        primaryView = activity.findViewById<View>(2131362349)
        pendingTasks = activity.findViewById<View>(2131362350)
    }

    /**
     * Upload role: the UploadManager gets this instance as both its completion and progress
     * callback, and both maps start empty.
     */
    constructor(dao: SplitterTaskManager) {
        primaryView = dao
        pendingTasks = HashMap<Any?, Any?>()
        taskIdToRequest = HashMap<Any?, Any?>()
        activity = HashMap<Any?, Any?>()
        uploadManager = UploadManager()
        (uploadManager as UploadManager).onCompleteCallback = this
        (uploadManager as UploadManager).onProgressCallback = this
        handler = TaskProgressData()
        hideRunnable = MutableLiveData<Any?>()
    }

    /**
     * Database role: each helper is created with its own kind number, and nothing here touches the
     * database yet.
     */
    constructor(db: TaskDatabase_Impl) {
        primaryView = db
        pendingTasks = BasicEntityUpdateAdapter(0)
        taskIdToRequest = BasicEntityUpdateAdapter(1)
        activity = EnqueueRetryRunnable(0)
        uploadManager = EnqueueRetryRunnable(1)
        handler = EnqueueRetryRunnable(2)
        hideRunnable = EnqueueRetryRunnable(3)
    }

    @Throws(Exception::class)
    fun loadTracks(db: SqliteDatabase, map: LongSparseMap) {
        val longSparseArray = map
        // An empty map prepares no statement at all.
        if (longSparseArray.size() == 0) return
        // Large key sets are queried in batches of 999.
        if (longSparseArray.size() > 999) {
            // E.g. 2100 keys run as chunks of 999, 999 and 102, each through the single-query path
            // below.
            val tmpMap = LongSparseMap(999)
            val limit: Int = longSparseArray.size()
            var i: Int = 0
            var count: Int = 0
            while (i < limit) {
                tmpMap.put(longSparseArray.keyAt(i), longSparseArray.valueAt(i))
                count = count + 1
                if (count == 999) {
                    loadTracks(db, tmpMap)
                    tmpMap.clear()
                    count = 0
                }
                i = i + 1
            }
            // Sends the final partial chunk; a size that is an exact multiple of 999 leaves none.
            if (count > 0) {
                loadTracks(db, tmpMap)
            }
            return
        }
        val stringBuilder = StringBuilder()
        stringBuilder.append("SELECT `id`,`taskId`,`type`,`state`,`path`,`duration`,`size` FROM `TaskTrack` WHERE `taskId` IN (")
        val size2: Int = longSparseArray.size()
        var placeholderIndex: Int = 0
        // Adds one placeholder per key, comma-separated: three keys give IN (?,?,?).
        while (placeholderIndex < size2) {
            stringBuilder.append("?")
            if (placeholderIndex < size2 - 1) {
                stringBuilder.append(",")
            }
            placeholderIndex = placeholderIndex + 1
        }
        stringBuilder.append(")")
        val statement: SqliteConnection = db.prepare(stringBuilder.toString())
        // Statement parameters are 1-based, so key index k binds at position k+1.
        var i2 = 1
        for (keyIndex in 0..<longSparseArray.size()) {
            val l2 = longSparseArray.keyAt(keyIndex)
            statement.bindLong(i2, l2)
            i2 = i2 + 1
        }
        try {
            val columnIndex = CursorUtil.getColumnIndex(statement, "taskId")
            // Without a taskId column no rows are read; the finally block still closes the
            // statement.
            if (columnIndex == -1) {
                return
            }
            while (statement.step()) {
                val taskId = statement.getLong(columnIndex)
                // Rows whose taskId has no list in the map are skipped.
                val tracks = longSparseArray.get(taskId) as ArrayList<TaskTrack>?
                if (tracks != null) {
                    val taskTrack2 = TaskTrack()
                    // Fixed positions 0 to 6 follow the SELECT column order; only path is checked
                    // for NULL.
                    taskTrack2.id = statement.getLong(0)
                    taskTrack2.taskId = statement.getLong(1)
                    taskTrack2.type = statement.getLong(2).toInt()
                    taskTrack2.state = statement.getLong(3).toInt()
                    taskTrack2.setPath(if (statement.isNull(4)) null else statement.getText(4))
                    taskTrack2.setDuration(statement.getLong(5))
                    taskTrack2.setSize(statement.getLong(6))
                    tracks.add(taskTrack2)
                }
            }
        } finally {
            statement.close()
        }
    }

    /**
     * Starts uploads for queued tasks until no free slots remain or the queue is exhausted.
     */
    fun uploadPending() {
        val primaryView = pendingTasks as HashMap<Long, TaskWithTracks?>
        if (primaryView.isEmpty()) return
        val active = this.activity as HashMap<Int, TaskWithTracks>
        // At most three uploads run at the same time.
        var i = 3 - active.size
        // Slots are 3 minus the active count; e.g. with one upload active, at most two queued
        // tasks start here.
        if (i <= 0) return
        val iter = primaryView.keys.iterator()
        while (iter.hasNext()) {
            val next = iter.next()
            val entry = primaryView.get(next)
            // Null map values are skipped and stay in the queue.
            if (entry != null) {
                val f = File(entry.task.source)
                // The remote path is built from stem type, source MD5 and the source file's
                // extension, so the same source and stem map to the same path.
                val taskStr = "/spleeter/input/s" + entry.task.stemType + "_" + entry.task.sourceMD5 + CursorUtil2.getExtension(entry.task.source)
                val manager = uploadManager as UploadManager
                val requestBuilder = manager.storage.getReference().child(taskStr).putFile(Uri.fromFile(f))
                // The counter is incremented before use, so each new upload id is one above the
                // last one issued.
                val nextTrackId = manager.taskCounter + 1
                manager.taskCounter = nextTrackId
                manager.tasks.put(nextTrackId, requestBuilder)
                val id = nextTrackId
                // Every listener gets the manager and this upload id.
                requestBuilder.addOnCanceledListener(UploadCancelListener(manager, id))
                    .addOnSuccessListener(UploadSuccessListener(manager, id, f))
                    .addOnFailureListener(UploadFailureListener(manager, id))
                    .addOnPausedListener(UploadPausedListener(manager, id))
                    .addOnProgressListener(UploadProgressListener(manager, id))
                active.put(id, entry)
                // Removing through the iterator keeps the ongoing iteration over the map valid.
                iter.remove()
                val mHashMap = taskIdToRequest as HashMap<Long, Int>
                mHashMap.put(entry.task.id, id)
                // Tasks in state 3 also run a SwitchRunnable job on the app executor.
                val isInProgress = entry.task.getState() == 3
                if (isInProgress) {
                    val v = SwitchRunnable(12, this, entry)
                    AppExecutors.instance.execute(v)
                }
                i = i - 1
                if (i <= 0) {
                    return
                }
            }
        }
        return
    }

    /**
     * Cancelling the pending hide first means a finished loading phase cannot be hidden later by a
     * stale timer; nothing else happens once the activity is destroyed or finishing.
     */
    fun showPanel(z: Boolean) {
        (this.handler as Handler).removeCallbacks(this.hideRunnable as Runnable)
        val activity = this.activity as BaseSubActivity
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        if (z) {
            (this.primaryView as View).setVisibility(View.GONE)
        } else {
            (this.pendingTasks as View).setVisibility(View.GONE)
            val obj = this.taskIdToRequest as View?
            if (obj == null) {
                // The stub is inflated only once; the inflated view is cached in taskIdToRequest
                // and afterwards only made visible again.
                val view = (activity.findViewById<View>(2131362824) as ViewStub).inflate()
                this.taskIdToRequest = view
                // The panel's button calls showLoading, which shows the loading view again and
                // reruns the refresh.
                view.findViewById<View>(2131362777)!!.setOnClickListener(
                    View.OnClickListener { showLoading() }
                )
            } else {
                obj.setVisibility(View.VISIBLE)
            }
        }
    }

    fun showLoading() {
        (this.pendingTasks as View).setVisibility(View.VISIBLE)
        val obj = this.taskIdToRequest as View?
        if (obj != null) {
            obj!!.setVisibility(View.GONE)
        }
        val h = this.handler as Handler
        val runnable = this.hideRunnable as Runnable
        // Removing before posting keeps a single hide pending, so repeated calls push the hide
        // back instead of stacking several.
        h.removeCallbacks(runnable)
        h.postDelayed(runnable, 8000L)
        // A null refresh runnable only skips the refresh; the loading view still shows.
        val runnable2 = this.uploadManager as RefreshRunnable?
        if (runnable2 != null) {
            runnable2!!.run()
        }
    }

    /**
     * In the activity role: the billing connection state changed (LoadingStateObserver 0), so the
     * loading view shows and the refresh step runs: products and purchases are asked for again.
     */
    fun finishRefresh() {
        showLoading()
    }

    /**
     * In the activity role: true when purchases arrived (the empty content_group cover is hidden),
     * false to show the error panel with its retry button.
     */
    fun setRefreshing(refreshing: Boolean) {
        showPanel(refreshing)
    }

    fun saveTask(splitterTask: SplitterTask) {
        val action = TaskInsertAction(this, splitterTask, 1)
        // primaryView must be the TaskDatabase_Impl of the database role; the action passes the
        // task to the handler helper.
        DatabaseUtil.execute(primaryView as TaskDatabase_Impl, false, true, action)
    }
}
