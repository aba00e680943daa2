/*
 * Runs one of many unrelated jobs chosen by an integer opcode, casting the target and argument to
 * the types that opcode expects. Each instance executes exactly one branch of run(). Several
 * branches hand work on by posting further runnables, such as 21 posting opcode 22 to the picker's
 * handler and 14 posting a ChordTask to the main handler, so a single job can span a worker thread
 * and the main thread. A target or argument of the wrong type throws ClassCastException when that
 * branch runs.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.format.Formatter
import android.util.Log
import androidx.fragment.app.FragmentActivity
import chord.view.Chord
import app.chord.view.ChordFingering
import app.chord.view.ChordNameCache
import app.chord.view.ChordTask
import app.media2.AppInfo
import app.dispatch2.LambdaAction
import app.dispatch2.SplitterTaskManager
import util.DatabaseUtil
import app.download2.FileUtils
import util.TimeFormat
import app.media.picker.DirectoryPickerFragment
import app.media.picker.HomeFragment
import app.media.picker.LocalAudioFragment
import io.UriReader
import app.ui.listener.PointsRunnable
import app.ui.runnables.LyricsLrcParser
import pitch.AnalysisResult
import pitch.CurvePoint
import app.task3.ResultPoller
import app.task3.TrackDownloader
import app.task2.SplitEngine
import app.task2.SplitSession
import app.dispatch.ActionRunnable
import app.task.StatisticsCallback
import app.task.UiThreadStatistics
import app.adapters.FragmentTab
import app.listeners.BillingClientWrapper
import app.splitter.MediaStoreUtils
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Collections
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
    override fun run() {
        // The when has no else branch, so opcodes not listed here (for example 1, 3, 8, 13 or 16)
        // return without doing anything.
        when (this.opcode) {
            2 -> {
                val uiThreadStatistics = argument as UiThreadStatistics
                (target as StatisticsCallback).onSuccess(uiThreadStatistics)
            }
            6 -> {
                val splitSession = target as SplitSession
                val splitEngine = argument as SplitEngine
                // Stops the session's state from following this engine's live state.
                splitSession.state.removeSource(splitEngine.stateLive)
                // Reference equality means the processor slot is cleared only if it still holds
                // this same engine, so a different processor installed meanwhile is kept.
                if (splitSession.processor === splitEngine) {
                    splitSession.processor = null
                }
            }
            7 -> {
                val splitSession2 = target as SplitSession
                val sourceItems = argument as ArrayList<*>
                var arrayList: ArrayList<String>
                // Processes the source items in order, one file at a time, and stops when the
                // items run out, advance(i) refuses, or storage runs low; with an empty list the
                // loop breaks at once and finish still runs.
                var i = 0
                while (true) {
                    // The outputs list is read again on every pass, so arrayList is the session's
                    // current list at the moment the loop exits, and that list is what finish
                    // receives.
                    arrayList = splitSession2.outputs as ArrayList<String>
                    // advance is asked before each item, so returning false stops before item i is
                    // processed.
                    if (i >= sourceItems.size || !splitSession2.advance(i)) {
                        break
                    }
                    val path = (sourceItems[i] as SourceItem).getPath()
                    // The output path is made unique from the source name without its extension
                    // plus ".mp3"; processor must be non-null here or the !! throws.
                    val processFile = splitSession2.processor!!.processFile(
                        path,
                        AppInfo.uniqueFilePath(FileUtils.getFileNameWithoutExtension(path), ".mp3", false),
                        0.0f,
                        0.0f
                    )
                    // A null result is skipped, so the outputs can be shorter than the number of
                    // items processed.
                    if (processFile != null) {
                        arrayList.add(processFile)
                    }
                    // Storage is checked only after a file has been processed and recorded, so the
                    // file just written is still kept.
                    if (SplitSession.hasLowStorage()) {
                        break
                    }
                    i++
                }
                splitSession2.finish(arrayList)
            }
            9 -> {
                val trackDownloader = target as TrackDownloader
                val key = argument as String
                // The key is removed from both path maps in every case, but the id maps are
                // cleared only when a task was registered under that key.
                val taskWithTracks = trackDownloader.tasksByPath.remove(key) as TaskWithTracks?
                trackDownloader.tracksByPath.remove(key)
                if (taskWithTracks != null) {
                    trackDownloader.waitingTasks.remove(taskWithTracks.task.id)
                    trackDownloader.pathByTaskId.remove(taskWithTracks.task.id)
                    // The next queued task is started before this task is marked with failFlag 6
                    // and saved.
                    trackDownloader.startNextTask()
                    val task = taskWithTracks.task
                    task.failFlag = 6
                    trackDownloader.owner.saveTask(task)
                }
            }
            10 -> {
                val trackDownloader2 = target as TrackDownloader
                val taskWithTracks2 = argument as TaskWithTracks
                // Sets state 9 and persists the task through the downloader's owner.
                taskWithTracks2.task.setState(9)
                trackDownloader2.owner.saveTask(taskWithTracks2.task)
            }
            11 -> {
                val str = argument as String
                val resultPoller = target as ResultPoller
                try {
                    // The response is handled only when "status" is 0; a missing "status" or
                    // "data" key, or malformed JSON, throws JSONException, which is printed and
                    // ignored.
                    val jSONObject = JSONObject(str)
                    if (jSONObject.getInt("status") == 0) {
                        val jSONObject2 = jSONObject.getJSONObject("data")
                        val keys = jSONObject2.keys()
                        val arrayList2 = ArrayList<TaskWithTracks>()
                        val arrayList3 = ArrayList<TaskWithTracks>()
                        // Each key under "data" is a path; keys with no pending task in
                        // pendingByPath are skipped, and parseTaskStatus sorts known tasks into
                        // one of the two lists.
                        while (keys.hasNext()) {
                            val next = keys.next()
                            val taskWithTracks3 = resultPoller.pendingByPath.get(next) as TaskWithTracks?
                            if (taskWithTracks3 != null) {
                                ResultPoller.parseTaskStatus(next, taskWithTracks3, jSONObject2, arrayList2, arrayList3)
                            }
                        }
                        // All tasks collected in the first list are handled by a LambdaAction
                        // inside a single database transaction rather than one call each.
                        if (!arrayList2.isEmpty()) {
                            val splitterTaskManager = resultPoller.owner
                            DatabaseUtil.runInTransaction(
                                splitterTaskManager.primaryView as TaskDatabase_Impl,
                                false,
                                true,
                                LambdaAction(0, splitterTaskManager, arrayList2)
                            )
                        }
                        // Tasks in the second list are handed to removeTasks; when both lists are
                        // empty nothing is written.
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
                // Sets state 4 and saves the task.
                taskWithTracks4.task.setState(4)
                (splitterTaskManager2.primaryView as SplitterTaskManager).saveTask(taskWithTracks4.task)
            }
            14 -> {
                val chordNameCache = target as ChordNameCache
                // The fingering table is built from the guitar.json asset only on the first call
                // that finds it null, and later calls reuse it.
                if (chordNameCache.fingeringCache == null) {
                    try {
                        val context = AppInfo.INSTANCE.getContext()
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
                        // If reading the asset failed, str3 is still null and building the array
                        // throws; the outer catch absorbs it, which leaves fingeringCache null so
                        // the next call tries again.
                        val jSONArray = JSONArray(str3)
                        val hashMapHashMap = HashMap<String, ChordFingering?>()
                        // The map is published before it is filled, so a parse error partway
                        // through leaves a non-null, partial table that is never rebuilt.
                        chordNameCache.fingeringCache = hashMapHashMap
                        for (i3 in 0 until jSONArray.length()) {
                            val jSONObject4 = jSONArray.getJSONObject(i3)
                            val string = jSONObject4.getString("key")
                            val string2 = jSONObject4.getString("suffix")
                            // Only the first entry in "positions" is used for each chord.
                            val jSONObject5 = jSONObject4.getJSONArray("positions").getJSONObject(0)
                            val chordFingering = ChordFingering()
                            chordFingering.frets = ChordNameCache.parseFingering(jSONObject5.getString("frets"))
                            chordFingering.fingers = ChordNameCache.parseFingering(jSONObject5.getString("fingers"))
                            // Entries are keyed by key and suffix joined together, so key "A" and
                            // suffix "m" are stored under "Am"; a later duplicate key replaces the
                            // earlier one.
                            hashMapHashMap.put(string + string2, chordFingering)
                        }
                    } catch (e4: Exception) {
                        e4.printStackTrace()
                    }
                }
                val chord = argument as Chord
                // The lookup key comes from formatChordName; a missing table or a missing entry
                // both lead to null and the failure path.
                val chordFingering2 = if (chordNameCache.fingeringCache != null) chordNameCache.fingeringCache!![ChordNameCache.formatChordName(chord)] as ChordFingering? else null
                val success: Boolean
                if (chordFingering2 != null) {
                    chord.frets = chordFingering2.frets
                    chord.fingers = chordFingering2.fingers
                    success = true
                } else {
                    Log.w("ChordFretsLoader", "frets not found for " + chord.tone + chord.chordName)
                    success = false
                }
                // The outcome is always reported to the main thread, whether the lookup succeeded
                // or not.
                chordNameCache.mainHandler.post(ChordTask(0, chordNameCache, success))
            }
            15 -> {
                val context = target as Context
                val str4 = argument as String
                // The file is rescanned only if MediaStore already holds a row for that path;
                // unknown paths are left alone.
                if (MediaStoreUtils.queryMediaByPath(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, str4) != null) {
                    MediaScannerConnection.scanFile(context, arrayOf<String>(str4), null, null)
                }
            }
            17 -> {
                val homeActivity = target as HomeActivity
                val homeActivityVM = homeActivity.viewModel as HomeActivityVM
                val viewPager = homeActivity.viewPager
                if (viewPager != null) {
                    val intent = argument as Intent
                    // A value of -1 means the extra is absent, so the pager is left unchanged.
                    val intExtra = intent.getIntExtra("k_index", -1)
                    if (intExtra != -1) {
                        val list = homeActivityVM.sections
                        // The index must fall within the view model's sections, and the page is
                        // set only when it differs from the current one.
                        if (intExtra < list.size) {
                            if (intExtra != viewPager.getCurrentItem()) {
                                viewPager.setCurrentItem(intExtra)
                            }
                            val baseFragment = (list[intExtra] as FragmentTab).fragment
                            if (baseFragment is HomeFragment) {
                                // A child page is chosen only when the selected tab holds a
                                // HomeFragment; for example, k_index 0 and k_child_index 2 with
                                // three child sections switch both pagers.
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
                // Any failure while reading or parsing gives an empty list, so the UI step always
                // runs.
                val lines = runCatching {
                    LyricsLrcParser.parseLrc(UriReader.readText(karaokeActivity.getContentResolver(), uri))
                }.getOrDefault(emptyList())
                // The parsed lines reach the activity on the UI thread through PointsRunnable in
                // mode 1.
                karaokeActivity.runOnUiThread(PointsRunnable(karaokeActivity, lines, 1))
            }
            19 -> {
                val karaokeActivity2 = target as KaraokeActivity
                // The curve is dropped if the activity is finishing or destroyed.
                if (!karaokeActivity2.isFinishing() && !karaokeActivity2.isDestroyed()) {
                    // The curve arrives flat, as (pitch, confidence, timeMs) triples.
                    val flat = argument as ArrayList<Float>
                    val points = ArrayList<CurvePoint>(flat.size / 3)
                    // The range stops before an incomplete trailing triple: 7 floats give indices
                    // 0 and 3, so two points are made and the last float is ignored, and an empty
                    // list yields no points.
                    for (i in 0 until flat.size - 2 step 3) {
                        // The time value is truncated toward zero by toLong.
                        points.add(CurvePoint(flat[i], flat[i + 1], flat[i + 2].toLong()))
                    }
                    karaokeActivity2.pitchView.setReferenceCurve(points)
                }
            }
            20 -> {
                val karaokeActivity3 = target as KaraokeActivity
                // The notes are applied only while the activity is still alive.
                if (!karaokeActivity3.isFinishing() && !karaokeActivity3.isDestroyed()) {
                    karaokeActivity3.pitchView.setNotes((argument as AnalysisResult).notes)
                }
            }
            21 -> {
                val directoryPickerFragment = target as DirectoryPickerFragment
                val directory = argument as Directory
                var newFile = File(directory.getPath())
                // For the ".." entry its own path is ignored, and the destination is taken from
                // the history stack instead.
                val zEquals = "..".equals(directory.getName())
                val handler = directoryPickerFragment.handler
                val stack = directoryPickerFragment.history
                if (zEquals) {
                    // The current directory is popped and the one now on top is shown; if nothing
                    // is left, ActionRunnable opcode 24 is posted and the branch ends.
                    if (!stack.isEmpty()) {
                        stack.pop()
                    }
                    val directory2 = if (!stack.isEmpty()) stack.peek() as Directory else null
                    if (directory2 == null) {
                        handler.post(ActionRunnable(directoryPickerFragment, 24))
                        return
                    }
                    newFile = File(directory2.getPath())
                }
                // Choosing a regular file builds a SourceItem with its path, duration and size,
                // and hands it to opcode 22 on the fragment's handler.
                if (newFile.isFile()) {
                    val sourceItem = SourceItem()
                    sourceItem.setPath(newFile.getAbsolutePath())
                    sourceItem.setDuration(TimeFormat.formatDuration(sourceItem.getPath()))
                    sourceItem.setSize(newFile.length())
                    handler.post(SwitchRunnable(22, directoryPickerFragment, sourceItem))
                } else {
                    // Only forward navigation pushes, so the top of the history is always the
                    // directory on screen: opening A then B gives [A, B], and ".." pops B and
                    // shows A without pushing it again.
                    if (!zEquals) {
                        stack.push(directory)
                    }
                    if (!directoryPickerFragment.isDetached()) {
                        val activity = directoryPickerFragment.getActivity()
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            val baseContext = directoryPickerFragment.getContext()
                            if (baseContext != null) {
                                val arrayList4 = ArrayList<Directory>()
                                // The ".." row always comes first and carries the current path.
                                arrayList4.add(Directory("..", newFile.getAbsolutePath()))
                                // A null result from listFiles (unreadable directory) leaves the
                                // list holding only the ".." row.
                                val files = newFile.listFiles(directoryPickerFragment.fileFilter)
                                if (files != null) {
                                    val fileList = Arrays.asList(*files)
                                    Collections.sort(fileList, directoryPickerFragment.fileComparator)
                                    for (file in fileList) {
                                        // Cancellation is checked for each file; a partial list is
                                        // still posted.
                                        if (directoryPickerFragment.cancelled) {
                                            break
                                        }
                                        val directory3 = Directory(file.getName(), file.getAbsolutePath())
                                        directory3.setShowArrow(file.isDirectory())
                                        if (file.isDirectory()) {
                                            val children = file.listFiles()
                                            // Subdirectories show a child count, with "0" when
                                            // they cannot be listed.
                                            directory3.setSize(String.format(baseContext.getString(R.string.web_download_parent_directory_n_files), if (children == null) "0" else children.size.toString()))
                                        } else {
                                            directory3.setSize(Formatter.formatFileSize(directoryPickerFragment.getContext(), file.length()))
                                        }
                                        arrayList4.add(directory3)
                                    }
                                }
                                // The external storage root is replaced with a localized label, so
                                // "/storage/emulated/0/Music" becomes that label followed by
                                // "/Music".
                                val displayPath = newFile.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), baseContext.getString(R.string.internal_storage))
                                // The listing and display path are delivered through opcode 8 of
                                // app.task.SwitchRunnable on the fragment's handler.
                                handler.post(app.task.SwitchRunnable(directoryPickerFragment, 8, arrayList4, displayPath))
                            }
                        }
                    }
                }
            }
            22 -> {
                val directoryPickerFragment2 = target as DirectoryPickerFragment
                // The dialog is dismissed every time, even when the selection cannot be delivered.
                directoryPickerFragment2.dismissDialog()
                val activity = directoryPickerFragment2.getActivity()
                val listener = directoryPickerFragment2.listener
                // The file is delivered only when a listener is set and the activity is still
                // alive.
                if (listener != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    listener.onFileSelected(activity, argument as SourceItem)
                }
            }
            23 -> {
                val listFragment = target as LocalAudioFragment
                // Builds an empty-state view for the activity with the "check_media" key, the
                // local-audio illustration and the no-audio message, then attaches it to the
                // fragment's list.
                val billingClientWrapper = BillingClientWrapper(argument as FragmentActivity)
                billingClientWrapper.show("check_media", R.drawable.ilustration_local_audio, R.string.no_audio_files, 0)
                billingClientWrapper.attachTo(listFragment.recyclerView)
            }
        }
    }
}
