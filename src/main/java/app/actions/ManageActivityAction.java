package app.actions;

import android.util.Log;

import app.adapters.SourceListAdapter;
import app.dispatch2.SplitterTaskManager;
import app.media.picker.ResultFragment;
import app.task3.TaskQueue;
import com.dorvirix.billing.ManageProfessionalActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TextSeekBar;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixSeekGroupView;

import java.util.HashMap;

/**
 * Posted UI steps, one class for several screens; kind says which (value is the kind's number):
 * 1 the recorder's battery level changed, 3 an upload of a split task failed (value = upload id,
 * the task is marked failed and the next upload starts), 4 another source row was tapped (it
 * becomes the selected row), 6 a result file was renamed (its row is redrawn), 11 the plan period
 * in months is shown on the manage screen, 12 a text seek bar's label follows its new progress,
 * 15 a lyrics line was settled on (the lyrics view snaps to it by itself), 16 the mix timeline
 * scrolls to value after a zoom. With a TaskQueue, a request slot finished without an answer:
 * the slot is freed, the task marked failed and the next pending task submitted.
 */
public final class ManageActivityAction implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;
    public final Object payload;

    public ManageActivityAction(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
        this.payload = null;
    }

    public ManageActivityAction(TaskQueue queue, int slot, Object payload) {
        this.value = slot;
        this.kind = -1;
        this.target = queue;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case -1: {
                TaskQueue queue = (TaskQueue) target;
                TaskWithTracks tracks = (TaskWithTracks) queue.runningTasks.remove(Integer.valueOf(value));
                if (tracks != null) {
                    queue.taskIdToSlot.remove(Long.valueOf(tracks.task.id));
                    queue.pendingTasks.remove(Long.valueOf(tracks.task.id));
                    queue.submitPending();
                    SplitterTask task = tracks.task;
                    task.failFlag = 3;
                    queue.owner.saveTask(task);
                }
                return;
            }
            case 1:
                Log.i("VoiceRecorder", "battery level " + value + "%");
                return;
            case 3: {
                SplitterTaskManager manager = (SplitterTaskManager) target;
                TaskWithTracks tracks = (TaskWithTracks) ((HashMap) manager.activity).remove(Integer.valueOf(value));
                if (tracks != null) {
                    ((HashMap) manager.taskIdToRequest).remove(Long.valueOf(tracks.task.id));
                    ((HashMap) manager.pendingTasks).remove(Long.valueOf(tracks.task.id));
                    manager.uploadPending();
                    SplitterTask task = tracks.task;
                    task.failFlag = 3;
                    manager.saveTask(task);
                }
                return;
            }
            case 4: {
                SourceListAdapter adapter = (SourceListAdapter) target;
                int old = adapter.selectedPosition;
                adapter.selectedPosition = value;
                if (old >= 0) {
                    adapter.notifyItemChanged(old);
                }
                adapter.notifyItemChanged(value);
                return;
            }
            case 6: {
                ResultFragment fragment = (ResultFragment) target;
                if (fragment.mediaAdapter != null) {
                    fragment.mediaAdapter.notifyItemChanged(value);
                }
                return;
            }
            case 11: {
                ManageProfessionalActivity activity = (ManageProfessionalActivity) target;
                int textId = value == 12 ? R.string.offer_yearly : value == 3 ? R.string.offer_quarterly : R.string.offer_monthly;
                if (activity.subtitleView != null) {
                    activity.subtitleView.setText(textId);
                }
                return;
            }
            case 12: {
                TextSeekBar bar = (TextSeekBar) target;
                bar.onProgressChanged(bar.seekBar, value, false);
                return;
            }
            case 16: {
                MixSeekGroupView view = (MixSeekGroupView) target;
                view.scrollView.scrollTo(value, 0);
                return;
            }
            default:
        }
    }
}
