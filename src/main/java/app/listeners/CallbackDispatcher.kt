package app.listeners

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.lifecycle.u_2
import androidx.lifecycle.x_2
import app.adapters.OnItemActionListener
import app.adapters.TaskViewHolder
import app.ads.AdGate
import app.billing.PurchaseLauncher
import app.core.DatabaseConfig
import app.core.TaskHelper
import app.core2.MathUtil
import app.core2.ValueConsumer
import app.db.MigrationBuilderFactory
import app.db.OpenHelper
import app.db2.FrameworkHelper
import app.dbsupport.OpenHelperCallback
import app.dialogs.MediaListDialog
import app.dialogs.TimeInputDialog
import app.dialogs.VolumeCallback
import app.dispatch.ActionRunnable
import app.dispatch.SwitchRunnable
import app.download2.AppExecutors
import app.extractor.PositionMapper
import app.extractor.SeekTable
import app.fragments.ResultFragment
import app.media.source.SourceEntry
import app.media2.MediaLibrary
import app.media3.ProgressListener
import app.music.MusicActionListener
import app.music.model.MusicItem
import app.music.player.PlayerListener
import app.music.player.PlayerRegistry
import app.progress.ProgressDispatcher
import app.task.StatisticsCallback
import app.task.StatisticsResult
import app.tasks.AdManager
import app.tasks.ProgressTask
import app.task2.TaskHolder
import app.ui.listener.ChangeVoiceTask
import app.ui.listener.ChordPlayCallback
import app.ui.listener.KaraokeCallback
import app.ui.listener.SplitTask
import app.ui.listener.TrackMixTask
import app.ui.listener.TrimSaveTask
import app.util.ListUtil
import audio.util.AppUtils
import audio.util.ProStatus
import com.applovin.shadow.okhttp3.Call
import com.applovin.shadow.okhttp3.EventListener
import com.applovin.shadow.okhttp3.internal.Util
import com.google.android.libraries.ads.mobile.sdk.h5.H5AdsWebViewClient
import com.google.android.libraries.ads.mobile.sdk.h5.OnH5AdsEventListener
import com.google.common.collect.ImmutableList
import com.dorvirix.musiclib.ui.MusicPreviewActivity
import java.util.Vector
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.StemType
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskProgressData
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ResultActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectMediaActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectStemTypeActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SelectStemTypeVM

// mode selects which behaviour the shared callbacks carry out on target
class CallbackDispatcher(@JvmField val target: Any?, @JvmField val mode: Int) : MusicActionListener,
    StatisticsCallback, PositionMapper, OnH5AdsEventListener, MigrationBuilderFactory, x_2<Any?>,
    ProgressListener, OnItemActionListener, EventListener.Factory, ValueConsumer, VolumeCallback {

    override fun onAction(view: View, position: Int, action: Int) {
        val owner = target as MusicListHandler
        val library = owner.library
        var listener: PlayerListener? = null
        val item: MusicItem?
        if (position >= 0) {
            val items = library.items
            item = if (position < items.size()) {
                items.valueAt(position) as MusicItem?
            } else {
                null
            }
        } else {
            item = null
        }
        if (item != null) {
            // Action 0 opens the preview, action 2 hands the item to a registered player listener,
            // and any other action does nothing.
            if (action != 0) {
                if (action == 2) {
                    val listeners = PlayerRegistry.instance.listeners
                    // Nothing is picked from an empty registry, so the item is dropped when no
                    // listener is registered.
                    if (!listeners.isEmpty()) {
                        listener = ListUtil.getFromEnd(1, listeners) as PlayerListener?
                    }
                    listener?.onMusicSelected(item)
                }
            } else {
                MusicPreviewActivity.start(owner.previewOptions, view.context, item)
            }
        }
    }

    /**
     * A null value fails the cast, so only real entries reach the builder.
     */
    override fun accept(o: Any?) {
        (target as ImmutableList.Builder<SourceEntry>).add(o as SourceEntry)
    }

    override fun create(config: DatabaseConfig): OpenHelper {
        val context = target as Context
        val callback = config.callback as OpenHelperCallback
        val name = config.name as String?
        if (name == null || name.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        return FrameworkHelper(context, name, callback, true, true)
    }

    override fun getPosition(timeUs: Long): Long {
        val table = target as SeekTable
        // Multiplying before dividing keeps sub-second precision; e.g. 500000 us at 44100 Hz gives
        // 22050, clamped to 0..sampleCount-1.
        return MathUtil.constrainValue(timeUs * table.sampleRate / 1000000L, 0L, table.sampleCount - 1L)
    }

    override fun create(call: Call): EventListener {
        return Util.a(target as EventListener, call)
    }

    override fun onItemClick(view: View, position: Int, item: Any?) {
        val type = item as StemType
        val activity = target as SelectStemTypeActivity
        val viewModel = activity.viewModel as SelectStemTypeVM
        // A pro type opens the purchase flow for a non-pro user and leaves the selection
        // unchanged.
        if (type.isPro && !ProStatus.isPro()) {
            PurchaseLauncher.launch(activity, "stem_type")
        } else {
            viewModel.selectedType = type
            AppUtils.saveInt(position, "k_last_stem_index")
            val adapter = activity.adapter
            val previous = adapter.selectedPosition
            // Only the old and new rows are redrawn; -1 means nothing was selected before.
            if (previous != position) {
                if (previous != -1) {
                    adapter.notifyItemChanged(previous)
                }
                adapter.selectedPosition = position
                adapter.notifyItemChanged(position)
            }
            activity.confirmButton.isEnabled = true
        }
    }

    override fun onValueChanged() {
        val dialog = target as TimeInputDialog
        if (dialog.listener != null) {
            val minutes = dialog.minutePicker.value
            val seconds = dialog.secondPicker.value
            // Time is in milliseconds; e.g. 2 min, 5 s, 3 tenths gives 120000 + 5000 + 300 =
            // 125300.
            var time = dialog.tenthPicker.value * 100L + (seconds * 1000L + minutes * 60000L)
            var bound = dialog.maxTime
            // A value above maxTime becomes maxTime, and one below minTime becomes minTime.
            if (time <= bound) {
                bound = dialog.minTime
                if (time < bound) {
                    time = bound
                }
            } else {
                time = bound
            }
            dialog.listener.onTimeSelected(time)
        }
    }

    override fun onProgress(percent: Int) {
        when (mode) {
            10 -> {
                val task = target as ProgressTask
                // Nothing is queued when the task has no listener; otherwise the percent goes to
                // the handler as arg1 of message 1.
                if (task.listener != null) {
                    if (ProgressDispatcher.pendingTasks == null) {
                        ProgressDispatcher.pendingTasks = Vector()
                    }
                    ProgressDispatcher.pendingTasks.add(task)
                    Message.obtain(ProgressDispatcher.getHandler(), 1, percent, 0).sendToTarget()
                }
            }
            13 -> {
                val task = target as ChangeVoiceTask
                val text = "$percent%"
                task.binding.progressText.text = text
            }
            22 -> {
                val task = target as SplitTask
                // At 100 the text is left unchanged, so it keeps the last value below 100.
                if (percent < 100) {
                    val text = com.bytedance.sdk.openadsdk.activity.single.a_2.i(percent, "%")
                    task.binding.progressText.text = text
                }
            }
            23 -> {
                val task = target as TrackMixTask
                if (percent < 100) {
                    val text = com.bytedance.sdk.openadsdk.activity.single.a_2.i(percent, "%")
                    task.binding.progressText.text = text
                }
            }
            else -> {
                val task = target as TrimSaveTask
                val text = "$percent%"
                task.binding.progressText.text = text
            }
        }
    }

    override fun h(o: Any?) {
        val owner = target
        when (mode) {
            6 -> {
                val ready = o as Boolean?
                val helper = owner as TaskHelper
                if (ready != null && ready && !helper.loaded.get()) {
                    val loading = helper.loading
                    // loading is set before the load is queued, so later true values during the
                    // same load do not queue it again.
                    if (!loading.get()) {
                        loading.set(true)
                        AppExecutors.instance.execute(ActionRunnable(helper, 3))
                    }
                }
            }
            7 -> {
                val ready = o as Boolean?
                val library = owner as MediaLibrary
                if (ready != null && ready && !library.loaded.get()) {
                    val loading = library.loading
                    if (!loading.get()) {
                        loading.set(true)
                        AppExecutors.instance.execute(ActionRunnable(library, 5))
                    }
                }
            }
            9 -> {
                val state = o as Int
                val holder = owner as TaskHolder
                // Only state 1 is forwarded; other states are ignored.
                if (state == 1) {
                    holder.status.k(1)
                }
            }
            11 -> (owner as u_2<TaskProgressData?>).k(o as TaskProgressData?)
            14 -> (owner as ChordPlayCallback).invoke(o)
            15 -> (owner as ChordPlayCallback).invoke(o)
            16 -> (owner as ChordPlayCallback).invoke(o)
            17 -> (owner as ChordPlayCallback).invoke(o)
            18 -> (owner as KaraokeCallback).invoke(o)
            19 -> {
                val state = o as Int
                val activity = owner as ResultActivity
                // States 2, 3 and 4 return early; state 0 may show an ad first, and every other
                // state falls through to show the result fragment.
                if (state != 0) {
                    if (state == 2) {
                        activity.finish()
                        return
                    }
                    if (state == 3) {
                        activity.showResult(true)
                        return
                    }
                    if (state == 4) {
                        activity.showResult(false)
                        return
                    }
                } else if (AdGate.canShow(activity)) {
                    AdManager.instance.show(activity)
                }
                // FLAG_KEEP_SCREEN_ON
                activity.window.addFlags(128)
                activity.replaceFragment(2131362195, ResultFragment())
            }
            20 -> {
                val list = o as List<*>?
                (owner as SelectMediaActivity).nextButton.isSelected = list != null && !list.isEmpty()
            }
            26 -> {
                val data = o as TaskProgressData
                val holder = owner as TaskViewHolder
                // A recycled holder may now show another task, so progress for a different id is
                // ignored.
                if (holder.taskId == data.id) {
                    val progressBar = holder.progressBar
                    // max is set before progress so the new progress is not clamped to the old
                    // max.
                    progressBar.max = data.total.toInt()
                    progressBar.progress = data.progress.toInt()
                }
            }
            else -> {
                val list = o as List<*>?
                (owner as MediaListDialog).adapter.submit(list)
            }
        }
    }

    override fun onH5AdsEvent(event: String) {
        H5AdsWebViewClient.b(target as H5AdsWebViewClient, event)
    }

    override fun onSuccess(result: StatisticsResult) {
        // The callback runs on the main thread, so it may touch UI.
        Handler(Looper.getMainLooper()).post(SwitchRunnable(2, target as StatisticsCallback, result))
    }
}
