package app.dispatch

import ads_mobile_sdk.dp1
import ads_mobile_sdk.ja2
import ads_mobile_sdk.ps2
import ads_mobile_sdk.r33
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.format.Formatter
import android.util.Log
import android.view.Surface
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.w_2
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.media3.ui.PlayerView
import androidx.work.impl.workers.ConstraintTrackingWorker
import androidx.work.o_2
import background.WorkStopper
import chord.view.Chord
import app.chord.view.ChordFingering
import app.chord.view.ChordNameCache
import app.chord.view.ChordTask
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.impl.p2_2
import com.google.common.util.concurrent.ListenableFuture
import app.media2.AppInfo
import app.dispatch2.LambdaAction
import app.dispatch2.SplitterTaskManager
import util.DatabaseUtil
import app.download2.FileUtils
import font.FontCallback
import app.serial.ForegroundWorker
import format.TimeFormat
import app.media.picker.DirectoryPickerFragment
import app.media.picker.HomeFragment
import app.media.picker.LocalAudioFragment
import futures.ImmediateFuture
import futures.ResultFuture
import holders.ItemHolder
import io.UriReader
import app.ui.listener.PointsRunnable
import listeners.ItemListener
import app.ui.runnables.LyricsLrcParser
import app.core.TaskInfo
import model.TaskLauncher
import pitch.AnalysisResult
import playback.SurfaceListener
import app.task3.ResultPoller
import app.task3.TrackDownloader
import app.task2.SplitEngine
import app.task2.SplitSession
import app.dispatch.ActionRunnable
import app.task.StatisticsCallback
import app.task.UiThreadStatistics
import app.adapters.FragmentTab
import app.listeners.BillingClientWrapper
import worker.MediaStoreUtils
import worker.SplitToken
import app.splitter.TaskListener
import app.splitter.WorkRequestInfo
import app.splitter.WorkScheduler
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.Directory
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql.TaskDatabase_Impl
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.HomeActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.HomeActivityVM
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.HomeFragmentVM

// Runs the action selected by opcode on the given target and argument.
class SwitchRunnable(val opcode: Int, val target: Any?, val argument: Any?) : Runnable {
    /**
     * Each opcode casts target and argument to the types its branch expects. A mismatch throws
     * ClassCastException. Any opcode not matched above falls through to the last branch.
     */
    override fun run() {
        when (this.opcode) {
            0 -> {
                val sphericalGLSurfaceView = target as SphericalGLSurfaceView
                val surfaceTexture = sphericalGLSurfaceView.g
                val surface = sphericalGLSurfaceView.h
                val surfaceTexture2 = argument as SurfaceTexture
                val surface2 = Surface(surfaceTexture2)
                sphericalGLSurfaceView.g = surfaceTexture2
                sphericalGLSurfaceView.h = surface2
                // Iterating a CopyOnWriteArrayList works on a snapshot, so listeners added or
                // removed during this loop don't throw.
                for (surfaceListener in sphericalGLSurfaceView.a as CopyOnWriteArrayList<SurfaceListener>) {
                    surfaceListener.player.setVideoOutput(surface2)
                }
                if (surfaceTexture != null) {
                    surfaceTexture.release()
                }
                if (surface != null) {
                    surface.release()
                }
            }
            1 -> (target as FontCallback).onFontRetrieved(argument as Typeface)
            2 -> {
                val uiThreadStatistics = argument as UiThreadStatistics
                (target as StatisticsCallback).onSuccess(uiThreadStatistics)
            }
            3 -> {
                val workScheduler = target as WorkScheduler
                val taskInfo = argument as TaskInfo
                // Listeners are called while holding the scheduler lock, so a listener that blocks
                // on that lock from another thread can deadlock.
                synchronized(workScheduler.lock) {
                    for (taskListener in workScheduler.listeners as ArrayList<TaskListener>) {
                        taskListener.onTaskChanged(taskInfo, false)
                    }
                }
            }
            4 -> {
                val workRequestInfo = target as WorkRequestInfo
                val resultFuture = argument as ResultFuture
                if (workRequestInfo.future.value is ImmediateFuture) {
                    resultFuture.cancel(true)
                }
            }
            5 -> {
                val workStopper = target as WorkStopper
                val splitToken = argument as SplitToken
                (workStopper.launcher as TaskLauncher).stop(splitToken, 3)
            }
            6 -> {
                val splitSession = target as SplitSession
                val splitEngine = argument as SplitEngine
                splitSession.progressData.m(splitEngine.lifecycleOwner as w_2)
                // The engine is cleared only if it is still the same instance, so a newer engine
                // set in the meantime is kept.
                if (splitSession.engine === splitEngine) {
                    splitSession.engine = null
                }
            }
            7 -> {
                val splitSession2 = target as SplitSession
                val sourceItems = argument as ArrayList<*>
                var arrayList: ArrayList<String>
                var i = 0
                while (true) {
                    arrayList = splitSession2.outputs
                    if (i >= sourceItems.size || !splitSession2.advance(i)) {
                        break
                    }
                    val path = (sourceItems[i] as SourceItem).getPath()
                    // Throws NullPointerException if the engine was cleared, for example by opcode
                    // 6, before or during this loop.
                    val processFile = splitSession2.engine!!.processFile(
                        path,
                        AppInfo.uniqueFilePath(FileUtils.getFileNameWithoutExtension(path), ".mp3", false),
                        0.0f,
                        0.0f
                    )
                    if (processFile != null) {
                        arrayList.add(processFile)
                    }
                    if (SplitSession.hasLowStorage()) {
                        break
                    }
                    i++
                }
                splitSession2.finish(arrayList)
            }
            8 -> {
                val itemHolder = argument as ItemHolder
                val it = (target as List<Any?>).iterator()
                while (it.hasNext()) {
                    (it.next() as ItemListener).onItems(itemHolder.items)
                }
            }
            9 -> {
                val trackDownloader = target as TrackDownloader
                val key = argument as String
                val taskWithTracks = trackDownloader.taskMap.remove(key) as TaskWithTracks?
                trackDownloader.keyMap.remove(key)
                if (taskWithTracks != null) {
                    trackDownloader.taskIds.remove(taskWithTracks.task.id)
                    trackDownloader.activeIds.remove(taskWithTracks.task.id)
                    trackDownloader.notifyChanged()
                    val task = taskWithTracks.task
                    task.failFlag = 6
                    trackDownloader.taskManager.saveTask(task)
                }
            }
            10 -> {
                val trackDownloader2 = target as TrackDownloader
                val taskWithTracks2 = argument as TaskWithTracks
                taskWithTracks2.task.setState(9)
                trackDownloader2.taskManager.saveTask(taskWithTracks2.task)
            }
            11 -> {
                val str = argument as String
                val resultPoller = target as ResultPoller
                try {
                    val jSONObject = JSONObject(str)
                    if (jSONObject.getInt("status") == 0) {
                        val jSONObject2 = jSONObject.getJSONObject("data")
                        val keys = jSONObject2.keys()
                        val arrayList2 = ArrayList<TaskWithTracks>()
                        val arrayList3 = ArrayList<TaskWithTracks>()
                        while (keys.hasNext()) {
                            val next = keys.next()
                            val taskWithTracks3 = resultPoller.taskMap.get(next) as TaskWithTracks?
                            if (taskWithTracks3 != null) {
                                ResultPoller.applyStatus(next, taskWithTracks3, jSONObject2, arrayList2, arrayList3)
                            }
                        }
                        if (!arrayList2.isEmpty()) {
                            val splitterTaskManager = resultPoller.taskManager
                            // All tasks collected in the first list are saved in one transaction.
                            DatabaseUtil.runInTransaction(
                                splitterTaskManager.delegate as TaskDatabase_Impl,
                                false,
                                true,
                                LambdaAction(0, splitterTaskManager, arrayList2)
                            )
                        }
                        if (!arrayList3.isEmpty()) {
                            resultPoller.removeTasks(arrayList3)
                        }
                    }
                } catch (e2: JSONException) {
                    e2.printStackTrace()
                }
            }
            12 -> {
                val splitterTaskManager2 = target as SplitterTaskManager
                val taskWithTracks4 = argument as TaskWithTracks
                taskWithTracks4.task.setState(4)
                (splitterTaskManager2.delegate as SplitterTaskManager).saveTask(taskWithTracks4.task)
            }
            13 -> {
                val foregroundWorker = target as ForegroundWorker
                val resultFuture2 = argument as ResultFuture
                if (foregroundWorker.future.value !is ImmediateFuture) {
                    resultFuture2.setFuture(foregroundWorker.worker.getForegroundInfoAsync())
                } else {
                    resultFuture2.cancel(true)
                }
            }
            14 -> {
                val chordNameCache = target as ChordNameCache
                if (chordNameCache.fingeringCache == null) {
                    try {
                        val context = AppInfo.getContext()
                        var str3: String? = null
                        try {
                            val open = context.getAssets().open("guitar.json")
                            val bArr = ByteArray(open.available())
                            open.read(bArr)
                            open.close()
                            str3 = String(bArr, StandardCharsets.UTF_8)
                        } catch (e3: IOException) {
                            e3.printStackTrace()
                        }
                        val jSONArray = JSONArray(str3)
                        val hashMapHashMap = HashMap<String, ChordFingering?>()
                        chordNameCache.fingeringCache = hashMapHashMap
                        for (i3 in 0 until jSONArray.length()) {
                            val jSONObject4 = jSONArray.getJSONObject(i3)
                            val string = jSONObject4.getString("key")
                            val string2 = jSONObject4.getString("suffix")
                            // Only the first listed position of each chord is used.
                            val jSONObject5 = jSONObject4.getJSONArray("positions").getJSONObject(0)
                            val chordFingering = ChordFingering()
                            chordFingering.frets = ChordNameCache.parseFingering(jSONObject5.getString("frets"))
                            chordFingering.fingers = ChordNameCache.parseFingering(jSONObject5.getString("fingers"))
                            // The lookup key is key followed by suffix, which must match what
                            // formatChordName produces.
                            hashMapHashMap.put(string + string2, chordFingering)
                        }
                    } catch (e4: Exception) {
                        e4.printStackTrace()
                    }
                }
                val chord = argument as Chord
                val chordFingering2 = if (chordNameCache.fingeringCache != null) chordNameCache.fingeringCache!![ChordNameCache.formatChordName(chord)] else null
                val success: Boolean
                if (chordFingering2 != null) {
                    chord.frets = chordFingering2.frets
                    chord.fingers = chordFingering2.fingers
                    success = true
                } else {
                    Log.w("ChordFretsLoader", "frets not found for " + chord.tone + chord.chordName)
                    success = false
                }
                // The result is posted to the main handler whether or not a fingering was found.
                chordNameCache.mainHandler.post(ChordTask(0, chordNameCache, success))
            }
            15 -> {
                val context = target as Context
                val str4 = argument as String
                // The file is scanned only when the media store query for this path returns a row.
                if (MediaStoreUtils.queryMediaByPath(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, str4) != null) {
                    MediaScannerConnection.scanFile(context, arrayOf<String>(str4), null, null)
                }
            }
            16 -> {
                val constraintTrackingWorker = target as ConstraintTrackingWorker
                val listenableFuture = argument as ListenableFuture<*>
                // The flag test and the handoff happen under one lock, so the flag cannot change
                // between the check and the set.
                synchronized(constraintTrackingWorker.c) {
                    if (constraintTrackingWorker.d) {
                        constraintTrackingWorker.e.setResult(o_2())
                    } else {
                        constraintTrackingWorker.e.setFuture(listenableFuture)
                    }
                }
            }
            17 -> {
                val homeActivity = target as HomeActivity
                val homeActivityVM = homeActivity.viewModel as HomeActivityVM
                val viewPager = homeActivity.viewPager
                if (viewPager != null) {
                    val intent = argument as Intent
                    val intExtra = intent.getIntExtra("k_index", -1)
                    if (intExtra != -1) {
                        val list = homeActivityVM.sections
                        if (intExtra < list.size) {
                            if (intExtra != viewPager.getCurrentItem()) {
                                viewPager.setCurrentItem(intExtra)
                            }
                            val baseFragment = (list[intExtra] as FragmentTab).fragment
                            if (baseFragment is HomeFragment) {
                                // The child index is applied only when the selected tab holds a
                                // HomeFragment.
                                val intExtra2 = intent.getIntExtra("k_child_index", -1)
                                if (intExtra2 != -1) {
                                    val childPager = baseFragment.viewPager
                                    if (childPager != null && intExtra2 != childPager.getCurrentItem() && intExtra2 < (baseFragment.viewModel as HomeFragmentVM).sections.size) {
                                        childPager.setCurrentItem(intExtra2)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            18 -> {
                val karaokeActivity = target as KaraokeActivity
                val uri = argument as Uri
                // Reading and parsing happen on the calling thread. Any failure yields an empty
                // list, and the result is always delivered on the UI thread.
                val lines = runCatching {
                    LyricsLrcParser.parseLrc(UriReader.readText(karaokeActivity.getContentResolver(), uri))
                }.getOrDefault(emptyList())
                karaokeActivity.runOnUiThread(PointsRunnable(karaokeActivity, lines, 1))
            }
            19 -> {
                val karaokeActivity2 = target as KaraokeActivity
                // The update is skipped once the activity is finishing or destroyed, so no view is
                // touched after teardown.
                if (!karaokeActivity2.isFinishing() && !karaokeActivity2.isDestroyed()) {
                    karaokeActivity2.pitchView.setReferenceCurve(argument as ArrayList<Float>?)
                }
            }
            20 -> {
                val karaokeActivity3 = target as KaraokeActivity
                if (!karaokeActivity3.isFinishing() && !karaokeActivity3.isDestroyed()) {
                    karaokeActivity3.pitchView.setNotes((argument as AnalysisResult).notes)
                }
            }
            21 -> {
                val directoryPickerFragment = target as DirectoryPickerFragment
                val directory = argument as Directory
                var newFile = File(directory.getPath())
                val zEquals = "..".equals(directory.getName())
                val handler = directoryPickerFragment.handler
                val stack = directoryPickerFragment.history
                if (zEquals) {
                    if (!stack.isEmpty()) {
                        stack.pop()
                    }
                    val directory2 = if (!stack.isEmpty()) stack.peek() as Directory else null
                    if (directory2 == null) {
                        handler.post(CqtConfig(directoryPickerFragment, 24))
                        return
                    }
                    newFile = File(directory2.getPath())
                }
                if (newFile.isFile()) {
                    val sourceItem = SourceItem()
                    sourceItem.setPath(newFile.getAbsolutePath())
                    sourceItem.setDuration(TimeFormat.formatDuration(sourceItem.getPath()))
                    sourceItem.setSize(newFile.length())
                    // A picked file is handed on to opcode 22 through the handler instead of being
                    // delivered directly.
                    handler.post(SwitchRunnable(22, directoryPickerFragment, sourceItem))
                } else {
                    // Only forward moves are pushed. Pushing on ".." would put the folder just
                    // left back on the stack.
                    if (!zEquals) {
                        stack.push(directory)
                    }
                    if (!directoryPickerFragment.isDetached()) {
                        val activity = directoryPickerFragment.getActivity()
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            val baseContext = directoryPickerFragment.getContext()
                            if (baseContext != null) {
                                val arrayList4 = ArrayList<Directory>()
                                // The ".." row stores the folder being listed, not its parent,
                                // because going up reads the history stack instead of this path.
                                arrayList4.add(Directory("..", newFile.getAbsolutePath()))
                                val files = newFile.listFiles(directoryPickerFragment.fileFilter)
                                if (files != null) {
                                    val fileList = Arrays.asList(*files)
                                    Collections.sort(fileList, directoryPickerFragment.fileComparator)
                                    for (file in fileList) {
                                        // Cancelling part way still posts the rows built so far,
                                        // with ".." always first.
                                        if (directoryPickerFragment.cancelled) {
                                            break
                                        }
                                        val directory3 = Directory(file.getName(), file.getAbsolutePath())
                                        directory3.setShowArrow(file.isDirectory())
                                        if (file.isDirectory()) {
                                            val children = file.listFiles()
                                            // An unreadable subfolder gives null from listFiles
                                            // and is shown as having 0 files.
                                            directory3.setSize(String.format(baseContext.getString(R.string.web_download_parent_directory_n_files), if (children == null) "0" else children.size.toString()))
                                        } else {
                                            directory3.setSize(Formatter.formatFileSize(directoryPickerFragment.getContext(), file.length()))
                                        }
                                        arrayList4.add(directory3)
                                    }
                                }
                                // String.replace swaps every match, not just the leading one. For
                                // example, "/storage/emulated/0/Music" becomes the
                                // internal-storage label followed by "/Music".
                                val displayPath = newFile.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), baseContext.getString(R.string.internal_storage))
                                handler.post(ActionRunnable(directoryPickerFragment, 8, arrayList4, displayPath))
                            }
                        }
                    }
                }
            }
            22 -> {
                val directoryPickerFragment2 = target as DirectoryPickerFragment
                // The dialog is always dismissed. The selection is delivered only when a listener
                // is set and the activity is still alive.
                directoryPickerFragment2.dismissDialog()
                val activity = directoryPickerFragment2.getActivity()
                val listener = directoryPickerFragment2.listener
                if (listener != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    listener.onFileSelected(activity, argument as SourceItem)
                }
            }
            23 -> {
                val listFragment = target as LocalAudioFragment
                val billingClientWrapper = BillingClientWrapper(argument as FragmentActivity)
                billingClientWrapper.show("check_media", R.drawable.ilustration_local_audio, R.string.no_audio_files, 0)
                billingClientWrapper.attachTo(listFragment.recyclerView)
            }
            24 -> PlayerView.a(target as PlayerView, argument as Bitmap)
            25 -> dp1.a(target as dp1, argument as String)
            26 -> (target as ps2).b(argument as ja2)
            27 -> r33.a(target as Int, argument as Runnable)
            28 -> AppLovinFullscreenActivity.e(target as AppLovinFullscreenActivity, argument as Long)
            else -> AppLovinFullscreenActivity.f(target as AppLovinFullscreenActivity, argument as p2_2)
        }
    }
}
