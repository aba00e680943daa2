/*
 * Serves as one listener object for several unrelated callback interfaces. Each callback casts the
 * stored target to the type it expects and acts on it, and reportProgress and onChanged also
 * branch on mode to pick that type. A target that does not match the callback or mode fails at its
 * first cast. Item actions open or hand over a completed download, stem-type clicks update the
 * selection behind a pro check, and time confirmation clamps a picker value. Progress reports
 * update text or a shared queue, and observed values drive scans, UI state and navigation.
 */
package app.listeners

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.adapters.OnItemActionListener
import app.adapters.TaskViewHolder2
import app.splitter.AdGate
import app.billing.PurchaseLauncher
import app.adapters.MediaGroupAdapter
import app.dialogs.TimePickerDialog
import app.task2.FfmpegProcessor
import app.dialogs.VolumeCallback
import app.dispatch.ActionRunnable
import app.download2.AppExecutors
import app.media.picker.ExportFragment
import app.media2.MediaLibrary
import app.media3.ProgressListener
import app.music.MusicActionListener
import app.model.MusicItem
import app.music.player.PlayerListener
import app.music.player.PlayerRegistry
import app.progress.ProgressDispatcher
import app.splitter.AdManager
import app.task2.SplitSession
import app.media.source.MediaSource
import app.adapters.StemTypeAdapter
import app.ui.listener.ChangeVoiceTask
import app.ui.listener.ChordPlayCallback
import app.ui.listener.KaraokeCallback
import app.ui.listener.SplitTask
import app.ui.listener.TrackMixTask
import app.ui.listener.TrimSaveTask
import app.model.DownloadTask
import androidx.activity.result.ActivityResultLauncher
import android.content.Intent
import audio.util.AppUtils
import audio.util.ProStatus
import com.dorvirix.musiclib.ui.MusicPreviewActivity
import com.dorvirix.recorder.VoiceRecorderActivity
import java.util.Vector
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.StemType
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskProgressData
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ResultActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectMediaActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectStemTypeActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SelectStemTypeVM

// mode selects which behaviour the shared callbacks carry out on target
class CallbackDispatcher(target: Any?, @JvmField val mode: Int) : DecodeOutcome(mode, target), MusicActionListener,
    Observer<Any?>, ProgressListener, StemTypeAdapter.OnItemClickListener, VolumeCallback {

    /**
     * Maps position to a completed task by its index in the owner's task store, so a negative
     * position or one at or past the store's size gives no item and the call does nothing. Action
     * 0 opens a preview through the owner's launcher. Action 2 wraps the task as a music item for
     * a player listener, and any other action is ignored.
     */
    override fun onItemAction(view: View, position: Int, action: Int) {
        val owner = target as MusicFeedFragment
        val library = owner.dataStore
        var listener: PlayerListener? = null
        val item: DownloadTask?
        if (position >= 0) {
            val items = library.completedTasks
            item = if (position < items.size()) {
                items.valueAt(position) as DownloadTask?
            } else {
                null
            }
        } else {
            item = null
        }
        if (item != null) {
            if (action != 0) {
                if (action == 2) {
                    val listeners = PlayerRegistry.instance.listeners
                    if (!listeners.isEmpty()) {
                        // The last registered listener is treated as the current one; with an
                        // empty registry nothing is notified.
                        listener = listeners[listeners.size - 1] as PlayerListener?
                    }
                    listener?.onMusicSelected(MusicItem(item.id, item.name, item.url, item.duration, item.totalSize.toLong()))
                }
            } else {
                MusicPreviewActivity.launch(owner.previewLauncher as ActivityResultLauncher<Intent>, view.context, item)
            }
        }
    }

    /**
     * Pro stem types send non-pro users to the purchase flow and leave the selection unchanged.
     * Otherwise the type goes into the view model and the position is persisted, then only the old
     * and new rows are redrawn.
     */
    override fun onItemClick(view: View, position: Int, item: Any?) {
        val type = item as StemType
        val activity = target as SelectStemTypeActivity
        val viewModel = activity.viewModel as SelectStemTypeVM
        if (type.isPro && !ProStatus.isPro()) {
            PurchaseLauncher.launch(activity, "stem_type")
        } else {
            viewModel.selectedType = type
            AppUtils.saveInt(position, "k_last_stem_index")
            val adapter = activity.stemAdapter
            val previous = adapter.selectedPosition
            // Clicking the row that is already selected skips the redraw. A previous value of -1
            // means nothing was selected, so there is no old row to refresh.
            if (previous != position) {
                if (previous != -1) {
                    adapter.notifyItemChanged(previous)
                }
                adapter.selectedPosition = position
                adapter.notifyItemChanged(position)
            }
            // The save button is enabled even when the same row is clicked again.
            activity.saveButton.isEnabled = true
        }
    }

    override fun onConfirmed() {
        val dialog = target as TimePickerDialog
        if (dialog.listener != null) {
            val minutes = dialog.hourPicker.value
            val seconds = dialog.minutePicker.value
            // hourPicker counts 60000 ms, minutePicker 1000 ms and secondPicker 100 ms; for
            // example 2, 5 and 3 give 120000 + 5000 + 300 = 125300.
            var time = dialog.secondPicker.value * 100L + (seconds * 1000L + minutes * 60000L)
            var bound = dialog.durationMs
            // Clamps the time into positionMs..durationMs: with positionMs 3000 and durationMs
            // 10000, 12000 becomes 10000 and 1000 becomes 3000.
            if (time <= bound) {
                bound = dialog.positionMs
                if (time < bound) {
                    time = bound
                }
            } else {
                time = bound
            }
            dialog.listener.onTimeChanged(time)
        }
    }

    override fun reportProgress(percent: Int) {
        when (mode) {
            10 -> {
                val task = target as FfmpegProcessor
                if (task.listener != null) {
                    // The shared queue is created on first use. The task is appended before the
                    // message is posted, and the message carries what 1 with the percent in arg1.
                    if (ProgressDispatcher.pendingTasks == null) {
                        ProgressDispatcher.pendingTasks = Vector<Any?>()
                    }
                    ProgressDispatcher.pendingTasks.add(task)
                    Message.obtain(ProgressDispatcher.getHandler(), 1, percent, 0).sendToTarget()
                }
            }
            13 -> {
                val task = target as ChangeVoiceTask
                val text = "$percent%"
                task.activity.progressText.text = text
            }
            22 -> {
                val task = target as SplitTask
                // Modes 22 and 23 drop values of 100 and above, so their text stops at the last
                // lower percentage; modes 13 and the default show every value.
                if (percent < 100) {
                    val text = "$percent%"
                    task.activity.progressText.text = text
                }
            }
            23 -> {
                val task = target as TrackMixTask
                if (percent < 100) {
                    val text = "$percent%"
                    task.activity.messageView.text = text
                }
            }
            else -> {
                // Every mode not listed above, including unexpected ones, treats the target as a
                // TrimSaveTask.
                val task = target as TrimSaveTask
                val text = "$percent%"
                task.activity.progressText.text = text
            }
        }
    }

    override fun onChanged(o: Any?) {
        val owner = target
        when (mode) {
            6 -> {
                val ready = o as Boolean?
                val helper = owner as MediaLibrary
                // A scan starts only when the value is true, the library is not yet loaded and no
                // scan is running. The scanning flag is set before the work is submitted, so true
                // values that arrive after the set do not queue another scan.
                if (ready != null && ready && !helper.loaded.get()) {
                    val loading = helper.scanning
                    if (!loading.get()) {
                        loading.set(true)
                        AppExecutors.instance.execute(ActionRunnable(helper, 3))
                    }
                }
            }
            7 -> {
                val ready = o as Boolean?
                val library = owner as MediaSource
                // Follows the same pattern as mode 6, but is gated on the source's dirty flag
                // instead of a loaded flag.
                if (ready != null && ready && !library.dirty.get()) {
                    val loading = library.scanning
                    if (!loading.get()) {
                        loading.set(true)
                        AppExecutors.instance.execute(ActionRunnable(library, 5))
                    }
                }
            }
            8 -> {
                // The recorder settings dialog's OK: {sample rate, kbps, channels, format}.
                val params = o as IntArray
                (owner as VoiceRecorderActivity).showRecordingInfo(params[0], params[1], params[2], params[3])
            }
            9 -> {
                val state = o as Int
                val holder = owner as SplitSession
                // Only state 1 is forwarded. postValue hands it to the main thread, so this may
                // run on any thread.
                if (state == 1) {
                    holder.state.postValue(1)
                }
            }
            11 -> (owner as MediatorLiveData<TaskProgressData?>).postValue(o as TaskProgressData?)
            // Modes 14 through 17 behave identically here.
            14 -> (owner as ChordPlayCallback).invoke(o)
            15 -> (owner as ChordPlayCallback).invoke(o)
            16 -> (owner as ChordPlayCallback).invoke(o)
            17 -> (owner as ChordPlayCallback).invoke(o)
            18 -> (owner as KaraokeCallback).invoke(o)
            19 -> {
                val state = o as Int
                val activity = owner as ResultActivity
                // State 2 finishes the activity, and states 3 and 4 ask to confirm leaving; all
                // three return early. State 0 may first show an ad when the gate allows. Then
                // state 0 and every other state fall through to keep the screen on and show the
                // export fragment.
                if (state != 0) {
                    if (state == 2) {
                        activity.finish()
                        return
                    }
                    if (state == 3) {
                        activity.confirmLeave(true)
                        return
                    }
                    if (state == 4) {
                        activity.confirmLeave(false)
                        return
                    }
                } else if (AdGate.canShow(activity)) {
                    AdManager.instance.show(activity)
                }
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                activity.replaceFragment(2131362195, ExportFragment())
            }
            20 -> {
                val list = o as List<*>?
                (owner as SelectMediaActivity).confirmButton.isSelected = list != null && !list.isEmpty()
            }
            26 -> {
                val data = o as TaskProgressData
                val holder = owner as TaskViewHolder2
                // Progress whose id differs from the holder's current task is ignored, so a holder
                // never shows another task's values.
                if (holder.taskId == data.id) {
                    val progressBar = holder.progressBar
                    progressBar.max = data.total.toInt()
                    progressBar.progress = data.progress.toInt()
                }
            }
            else -> {
                // Every remaining mode treats the target as a MediaGroupAdapter and passes it the
                // list, which may be null.
                val list = o as List<*>?
                (owner as MediaGroupAdapter).setItems(list)
            }
        }
    }
}
