/*
 * Handles taps inside the task list rows and reacts to list data changes for TaskListFragment.
 * onItemAction receives the tapped view, its row position and the row's TaskWithTracks, then
 * branches on the view id. The playback-control ids branch again on an integer tag on the view,
 * choosing among sharing, retrying, help pages and opening the karaoke or chord players. onChanged
 * is the Observer side: it swaps the adapter's items, shows the empty stub for an empty list and,
 * when the list grew, posts a follow-up action on the recycler view. Both paths reach into the
 * fragment's viewModel, adapter and recyclerView, so those must be set up before this listener is
 * used.
 */
package app.media.picker

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import app.adapters.OnItemActionListener
import app.dialogs.FileActionDialog
import app.dispatch.ActionRunnable
import app.download2.AppExecutors
import app.download2.FileUtils
import app.media2.HelpUrls
import helper.ActivityHelper
import dialog.ActivityDialogBuilder
import app.handlers.PurchaseHandler
import java.io.File
import recorder.DialogClickListener
import tasks.TaskResultRunnable
import tasks.TaskResultStore
import util.TimeFormat
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TaskTracksActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyTaskVM

/**
 * A single instance serves as both the row action listener and the data observer, and it holds
 * only the fragment.
 */
class TaskListClickListener(val fragment: TaskListFragment) : Observer<Any?>, OnItemActionListener {
    override fun onItemAction(view: View, pos: Int, item: Any?) {
        // The item is cast unconditionally, so every row must carry a TaskWithTracks.
        val taskWithTracks = item as TaskWithTracks
        val id = view.getId()
        if (id == R.id.iv_karaoke) {
            // State 10 opens the tracks screen. Any other state only shows a still-processing
            // toast.
            if (taskWithTracks.task.getState() == 10) {
                val viewModel = fragment.viewModel as MyTaskVM
                val tracks = taskWithTracks.tracks
                val context = viewModel.c
                val intent = Intent(context, TaskTracksActivity::class.java)
                // Track types travel as a parallel list, so entry i of k_task_type describes track
                // i of k_data.
                val types = ArrayList<Int>(tracks.size)
                for (track in tracks) {
                    types.add(track.type)
                }
                intent.putExtra("k_data", tracks as ArrayList<*>)
                intent.putExtra("k_task_type", types)
                intent.putExtra("k_path", taskWithTracks.task.source)
                // NEW_TASK is added because the view model's context need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                TimeFormat.showToast(
                    this.fragment.getContext(),
                    R.string.task_track_processing
                )
            }
        } else if (id == R.id.iv_edit) {
            val viewModel = this.fragment.viewModel as MyTaskVM
            val activity = this.fragment.getActivity()
            val callback = ItemRefreshRunnable(
                this.fragment,
                pos,
                0
            )
            val task = taskWithTracks.task
            // The rename dialog starts with the title minus its extension. The handler gets the
            // view model, the task and a runnable tied to this row position.
            FileActionDialog(1).showInputDialog(
                activity,
                FileUtils.getFileNameWithoutExtension(task.title),
                PurchaseHandler(viewModel, 11, task, callback)
            )
        } else if (id == R.id.iv_delete) {
            // The confirm dialog needs an activity, so a detached fragment ignores the tap. The
            // task reaches only the positive button's listener, so cancelling changes nothing.
            val activity = fragment.getActivity()
            if (activity != null) {
                val build = ActivityDialogBuilder(activity)
                build.setTitle(R.string.delete_record_title)
                build.setMessage(R.string.delete_current_record)
                build.setPositiveButton(
                        R.string.positive_ok, DialogClickListener(3, this.fragment, taskWithTracks)
                    )
                    .setNegativeButton(
                        R.string.negative_no, null
                    )
                    .show()
            }
        } else if (id == R.id.stop_play_music || id == R.id.play_pause_music || id == R.id.skip_previous_music || id == R.id.skip_next_music) {
            // The tag is cast to Int for all four control ids, so each of those views must carry
            // an Int tag or the cast throws.
            when (view.getTag() as Int) {
                1 -> {
                    val viewModel = fragment.viewModel as MyTaskVM
                    val paths = ArrayList<String>()
                    // The source file is included only if it still exists on disk, while each
                    // track path is added without a check. For example, a deleted source with two
                    // tracks shares two files.
                    if (File(taskWithTracks.task.source).exists()) {
                        paths.add(taskWithTracks.task.source)
                    }
                    for (track in taskWithTracks.tracks) {
                        paths.add(track.getPath())
                    }
                    ActivityHelper.shareFiles(viewModel.c, paths, "audio/*")
                }
                2 -> {
                    val tracks = ArrayList(taskWithTracks.tracks)
                    ActivityHelper.shareTracks(view.getContext(), tracks)
                }
                3 -> {
                    val repository = TaskResultStore.repository
                    val task = taskWithTracks.task
                    // The flag is cleared on the same task object that is handed to the background
                    // runnable, so that work sees a zero flag.
                    if (task.failFlag != 0) {
                        task.failFlag = 0
                    }
                    AppExecutors.instance.execute(TaskResultRunnable(repository, taskWithTracks, 0))
                }
                4 -> {
                    // Maps the failure flag to a help page; -1 means the general help page.
                    val helpMode = when (taskWithTracks.task.failFlag) {
                        1, 6 -> 5
                        4 -> 3
                        5 -> 4
                        10, 11 -> 6
                        else -> -1
                    }
                    // An unlisted flag such as 2 gives -1 and opens the general help page with the
                    // locale's language. Flag 4 gives mode 3, and HelpUrls builds the address for
                    // that mode.
                    if (helpMode == -1) {
                        val context = this.fragment.getContext()
                        val title = this.fragment.getString(R.string.help_center)
                        val context1 = this.fragment.getContext()
                        ActivityHelper.openWebPage(
                            context,
                            title,
                            "https://static.appsite.example/removevocal/help/gp_index.html?lang="
                                .plus(TimeFormat.getLocale(context1).getLanguage())
                        )
                    } else {
                        ActivityHelper.openWebPage(
                            this.fragment.getContext(),
                            this.fragment.getString(R.string.help_center),
                            HelpUrls.buildHelpUrl(this.fragment.getContext(), helpMode)
                        )
                    }
                }
                5 -> {
                    val context = view.getContext()
                    // A null track list becomes empty, so the player opens with no tracks instead
                    // of throwing.
                    val tracks: List<TaskTrack> = taskWithTracks.tracks ?: emptyList()
                    val types = ArrayList<Int>(tracks.size)
                    for (track in tracks) {
                        types.add(track.type)
                    }
                    val intent = Intent(context, KaraokeActivity::class.java)
                    intent.putParcelableArrayListExtra("k_data", ArrayList(tracks))
                    intent.putIntegerArrayListExtra("k_task_type", types)
                    intent.putExtra("k_title", taskWithTracks.task.title)
                    // NEW_TASK is added only when the view's context is not an Activity, because
                    // starting an activity from any other context requires it.
                    if (context !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                }
                6 -> {
                    val context = view.getContext()
                    val tracks: List<TaskTrack> = taskWithTracks.tracks ?: emptyList()
                    val types = ArrayList<Int>(tracks.size)
                    for (track in tracks) {
                        types.add(track.type)
                    }
                    val intent = Intent(context, ChordPlayActivity::class.java)
                    intent.putParcelableArrayListExtra("k_data", ArrayList(tracks))
                    intent.putIntegerArrayListExtra("k_task_type", types)
                    intent.putExtra("k_title", taskWithTracks.task?.title)
                    intent.putExtra("k_path", taskWithTracks.task?.source)
                    // A missing task falls back to an id of 0 and a duration of 0. The title and
                    // path are then sent as null.
                    intent.putExtra("k_chord_task_id", taskWithTracks.task?.id ?: 0L)
                    intent.putExtra("k_chord_duration", taskWithTracks.task?.duration ?: 0)
                    if (context !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                }
                else -> {
                }
            }
        } else if (id == R.id.tv_see_details) {
            // The tag holds the track's index within this row's tracks.
            val index = view.getTag() as Int
            val viewModel = fragment.viewModel as MyTaskVM
            val track = taskWithTracks.tracks.get(index)
            ActivityHelper.openTrack(viewModel.c, track)
        } else if (id == R.id.iv_share_music) {
            val index = view.getTag() as Int
            val track = taskWithTracks.tracks.get(index)
            // The popup handler gets the track and the row position so the chosen share option can
            // act on them.
            val popupMenu = PopupMenu(view.getContext(), view)
            popupMenu.inflate(R.menu.menu_share_track)
            popupMenu.setOnMenuItemClickListener(
                MenuClickHandler(
                    this.fragment,
                    track,
                    pos,
                    1
                )
            )
            popupMenu.show()
        }
    }

    /**
     * The old item count is read before setItems so that growth can be detected. Going from 3 to 4
     * tasks posts the follow-up action, while 4 to 4 or a shrink does not.
     */
    override fun onChanged(value: Any?) {
        val list = value as List<*>
        // An empty list shows the stub in place of rows.
        this.fragment.showStub(list.isEmpty())
        val size = this.fragment.adapter.getItemCount()
        this.fragment.adapter.setItems(list)
        if (list.size > size) {
            // Posting defers the action to a later main-thread message, so it runs only after
            // setItems has returned.
            this.fragment.recyclerView.post(
                ActionRunnable(
                    this.fragment,
                    25
                )
            )
        }
    }
}
