package app.support;

import android.os.Process;

import app.media.picker.SettingFragment;
import app.media2.AppInfo;
import app.mix.MixPlaybackController;
import app.storage.ConversationPresenter;
import app.task2.SplitSession;
import app.task3.ResultPoller;
import app.dialogs.AudioTrimDialog;

import audio.util.AppUtils;

import com.dorvirix.billing.GuideSubActivity;
import com.dorvirix.musiclib.view.MusicPlayer;

import java.util.TreeMap;

import recorder.AudioRecorder;

/**
 * A repeating update posted on a handler; kind selects the owner it updates. Most kinds post
 * themselves again while their owner is still active, and the owner removes them to stop.
 */
public final class PollTask implements Runnable {

    public final Object target;
    public final int kind;

    public PollTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // MusicPlayer progress: every 500 ms while playing.
                MusicPlayer player = (MusicPlayer) target;
                if (player.prepared && player.mediaPlayer.isPlaying()) {
                    int position = player.mediaPlayer.getCurrentPosition();
                    player.seekBar.setProgress(position);
                    MusicPlayer.updateTime(player, position);
                    player.handler.postDelayed(this, 500L);
                }
                return;
            }
            case 3: {
                // AudioRecorder timer: reports the loudest recent sample and the elapsed time.
                AudioRecorder recorder = (AudioRecorder) target;
                if (!recorder.isRecording) {
                    return;
                }
                if (!recorder.isPaused && recorder.listener != null) {
                    recorder.listener.onProgress(recorder.maxAmplitude, recorder.getElapsedTime(), -1L);
                }
                recorder.handler.postDelayed(this, 100L);
                return;
            }
            case 4: {
                // SplitSession: a job that started processing while the app was in the background
                // gets its foreground service now.
                SplitSession session = (SplitSession) target;
                session.pendingUpdate = null;
                if (session.inBackground.get()) {
                    session.resume(AppInfo.INSTANCE.getContext());
                }
                return;
            }
            case 5: {
                // ResultPoller: asks the split service for the state of every pending task; the
                // answer arrives in onStart. Stops once nothing is pending.
                ResultPoller poller = (ResultPoller) target;
                if (poller.pendingByPath.isEmpty()) {
                    return;
                }
                TreeMap<String, String> params = new TreeMap<>();
                params.put("task_ids", String.join(",", poller.pendingByPath.keySet()));
                AppUtils.signParams(params);
                poller.request("https://api.service.example/v1.0/spleeter/task/query", params);
                poller.mainHandler.postDelayed(this, 5000L);
                return;
            }
            case 12: {
                // AudioTrimDialog: stops the preview at the end of the chosen range.
                AudioTrimDialog dialog = (AudioTrimDialog) target;
                if (dialog.isPrepared && dialog.player.isPlaying()) {
                    if (dialog.endOffset > 0 && dialog.player.getCurrentPosition() >= dialog.endOffset) {
                        dialog.player.pause();
                        dialog.player.seekTo(dialog.startOffset);
                    }
                }
                if (!dialog.isPrepared || dialog.player.isPlaying()) {
                    dialog.handler.postDelayed(this, 50L);
                }
                return;
            }
            case 14: {
                // SettingFragment: keeps the permission banner in step while the screen is shown.
                SettingFragment fragment = (SettingFragment) target;
                fragment.refreshPermissionItems();
                fragment.mHandler.postDelayed(this, 2000L);
                return;
            }
            case 20: {
                // Background-priority worker thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ((Runnable) target).run();
                return;
            }
            case 26: {
                // GuideSubActivity: slowly scrolls the endless feature list.
                GuideSubActivity activity = (GuideSubActivity) target;
                if (activity.recyclerView != null && !activity.isFinishing()) {
                    activity.recyclerView.scrollBy(2, 0);
                    activity.mainHandler.postDelayed(this, 16L);
                }
                return;
            }
            case 27: {
                // ConversationPresenter: reloads the feedback threads every 10 s.
                ConversationPresenter presenter = (ConversationPresenter) target;
                presenter.refresh();
                presenter.handler.postDelayed(this, 10000L);
                return;
            }
            case 29:
            default: {
                // MixPlaybackController tick: follows the position with every player.
                MixPlaybackController controller = (MixPlaybackController) target;
                if (controller.paused) {
                    return;
                }
                controller.seekTo(controller.getPosition(), false);
                controller.lastTickTime = System.currentTimeMillis();
                controller.handler.postDelayed(this, 50L);
                return;
            }
        }
    }
}
