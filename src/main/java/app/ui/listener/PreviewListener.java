/*
 * Implements many callback interfaces for the preview screen in one class, each reading or
 * changing the activity's state and its PlaybackController. The kind code only matters in onSeek;
 * every other callback ignores it. onChanged receives a loaded file path and replaces the player
 * with a fresh AudioPlayer whose loader thread reads the stems, registering a new kind 5 instance
 * as its state listener. Slider, range and seek callbacks convert between displayed time and
 * player time using the playback speed.
 */
package app.ui.listener;

import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.adapters.OnItemActionListener;
import app.adapters.SourceFilter;
import app.audioplayer.AudioPlayer;
import app.audioplayer.PlaybackControl;
import app.audioplayer.TrackLoader;
import audio.util.AppSdkCore;
import util.TimeFormat;
import dialog.ActivityDialogBuilder;
import picker.PickerTimeListener2;
import picker.SeekListener2;
import playback.PlaybackController;
import playback.PlayerListener;
import slider.SliderListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SpleeterPreviewActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.SuTimePickerWithTimeline;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SpleeterPreviewVM;

public final class PreviewListener implements ActivityResultCallback, SourceFilter, OnItemActionListener, Observer, PlayerListener, SliderListener, SeekListener2, PickerTimeListener2 {
    public final int kind;
    public final SpleeterPreviewActivity activity;

    public PreviewListener(
            SpleeterPreviewActivity activity,
            int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onProgress(final long position, final long duration) {
        final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
        // While the user drags the seek slider (SeekStartListener sets this flag), progress
        // updates are dropped so the thumb is not moved under the finger.
        if (spleeterPreviewActivity.isSelectionActive) {
            return;
        }
        spleeterPreviewActivity.seekSlider.setValueTo((float) (duration));
        // The value is clamped to valueTo because the material Slider rejects values outside its
        // range; e.g. position 61000 with duration 60000 sets 60000.
        spleeterPreviewActivity.seekSlider.setValue(
                Math.min(position, spleeterPreviewActivity.seekSlider.getValueTo()));
        spleeterPreviewActivity.totalTimeText.setText(TimeFormat.formatTime(duration));
        if (spleeterPreviewActivity.timePicker == null ||
                spleeterPreviewActivity.timePicker.getVisibility() != View.VISIBLE) {
            return;
        }
        final SuTimePickerWithTimeline suTimePickerWithTimeline = spleeterPreviewActivity.timePicker;
        // Player position is divided by speed to get displayed time; e.g. 30000 ms at speed 1.5
        // gives 20000, and with totalSeconds 40 the picker progress becomes 20000 / 1000 / 40 =
        // 0.5.
        final float n = spleeterPreviewActivity.player.player.getCurrentPosition() /
                spleeterPreviewActivity.player.speed;
        // A drag in progress on the picker owns its progress, so the update is skipped.
        if (suTimePickerWithTimeline.dragging) {
            return;
        }
        suTimePickerWithTimeline.progress = n / 1000.0f / suTimePickerWithTimeline.totalSeconds;
        if (suTimePickerWithTimeline.seekable) {
            suTimePickerWithTimeline.invalidate();
            return;
        }
        suTimePickerWithTimeline.invalidate();
    }

    @Override
    public final void onActivityResult(final Object o) {
        final ActivityResult result = (ActivityResult) o;
        this.activity.exportAndFinish();
    }

    @Override
    public final void onSeek(final int position, final boolean b) {
        // Kind 7 treats the position as displayed time and multiplies it by speed; other kinds
        // treat it as player time, relative to the window start and clamped at 0.
        switch (kind) {
            case 7:
                final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
                // When the flag is true nothing is seeked; only a call with false moves playback.
                if (b) {
                    spleeterPreviewActivity.getClass();
                    return;
                } else {
                    spleeterPreviewActivity.player.seekAndPlay(
                            (long) ((float) (position) * spleeterPreviewActivity.player.speed), true);
                    return;
                }

            default:
                final SpleeterPreviewActivity spleeterPreviewActivity17 = this.activity;
                if (b) {
                    spleeterPreviewActivity17.getClass();
                    return;
                }
                // e.g. position 5000 with windowStart 8000 gives -3000, which is clamped to 0.
                spleeterPreviewActivity17.player.seekBy(Math.max(0L, position - spleeterPreviewActivity17.player.windowStart));
        }
    }

    @Override
    public final void onItemAction(final View view, final int n, final Object o) {
        final TaskTrack taskTrack = (TaskTrack) o;
        final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
        spleeterPreviewActivity.getClass();
        final int id = view.getId();
        // The thumb toggles a track: one in the view model's queue is disabled, any other is
        // enabled, and the queue changes only when the player reports success.
        if (id == R.id.img_thumb) {
            if (((SpleeterPreviewVM) spleeterPreviewActivity.viewModel).queue.contains(taskTrack)) {
                final PlaybackControl player2 = spleeterPreviewActivity.player.player;
                final boolean b3 = player2 != null && player2.setTrackEnabled(n, false);
                // A failed disable, or no player, shows a toast; a failed enable changes nothing
                // and shows no message.
                if (b3) {
                    ((SpleeterPreviewVM)spleeterPreviewActivity.viewModel).queue.remove(taskTrack);
                    spleeterPreviewActivity.trackAdapter.notifyItemChanged(n);
                } else {
                    TimeFormat.showToast(spleeterPreviewActivity, R.string.track_toggle_failed);
                }
            } else {
                final PlaybackControl player3 = spleeterPreviewActivity.player.player;
                final boolean b4 = player3 != null && player3.setTrackEnabled(n, true);
                if (b4) {
                    final ArrayList l = ((SpleeterPreviewVM)spleeterPreviewActivity.viewModel).queue;
                    // The contains check keeps duplicates out of the queue when an already listed
                    // track is enabled again.
                    if (!l.contains(taskTrack)) {
                        l.add(taskTrack);
                    }
                    spleeterPreviewActivity.trackAdapter.notifyItemChanged(n);
                }
            }
        } else if (id == R.id.slider_value) {
            final PlaybackController player = spleeterPreviewActivity.player;
            final float progress = taskTrack.progress;
            if (player.player != null) {
                player.player.setTrackVolume(progress, n);
            }
        }
    }

    @Override
    public final void onSelected(final int n) {
        final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
        // n indexes both formatNames and formatIcons, so both arrays must hold at least n + 1
        // entries; the chosen name also becomes the shown format label.
        spleeterPreviewActivity.selectedFormatIndex = n;
        spleeterPreviewActivity.selectedExtension = spleeterPreviewActivity.formatNames[n];
        spleeterPreviewActivity.formatText.setText(spleeterPreviewActivity.selectedExtension);
        spleeterPreviewActivity.formatIcon.setImageResource(spleeterPreviewActivity.formatIcons[n]);
    }

    @Override
    public final boolean accept(final SourceItem sourceItem) {
        final TaskTrack taskTrack = (TaskTrack) sourceItem;
        // Accepts only tracks currently in the queue; the cast requires every item passed to be a
        // TaskTrack.
        return ((SpleeterPreviewVM)this.activity.viewModel).queue.contains(taskTrack);
    }

    @Override
    public final void onRangeChanged(final float n, final float n2, final boolean b, final boolean b2) {
        final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
        // Only a true second flag changes the window; range ends in seconds become player
        // milliseconds, e.g. 2.5 s at speed 2.0 gives 5000.
        if (b2) {
            spleeterPreviewActivity.player.setWindow(
                    (long) (n * 1000.0f * spleeterPreviewActivity.player.speed),
                    (long) (n2 * 1000.0f * spleeterPreviewActivity.player.speed), true, b);
            return;
        }
        spleeterPreviewActivity.getClass();
    }

    @Override
    public final void onChanged(final Object o) {
        final String s = (String) o;
        final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
        spleeterPreviewActivity.getClass();
        // An empty or null path opens a dialog whose positive button opens the feedback page
        // (DialogClickListener action 3) and whose dismissal finishes the activity
        // (DialogDismissListener action 1).
        if (TextUtils.isEmpty((CharSequence) s)) {
            final ActivityDialogBuilder activityDialogBuilder = new ActivityDialogBuilder(spleeterPreviewActivity);
            activityDialogBuilder.setTitle(R.string.dialog_confirm_apply_title);
            activityDialogBuilder.setMessage(R.string.invalid_sound_id);
            activityDialogBuilder.setPositiveButton(R.string.dialog_send_feedback, new DialogClickListener(spleeterPreviewActivity, 3)).setNegativeButton(R.string.dialog_btn_cancel, null).setOnDismissListener(new DialogDismissListener(spleeterPreviewActivity, 1)).show();
            return;
        }
        final PlaybackController player = spleeterPreviewActivity.player;
        final long duration = spleeterPreviewActivity.duration;
        final int currentIndex = ((SpleeterPreviewVM) spleeterPreviewActivity.viewModel).currentIndex;
        final PreviewListener playerListener = new PreviewListener(spleeterPreviewActivity, 5);
        // Any previous player is released before the new one takes its place in the controller.
        if (player.player != null) {
            player.player.release();
        }
        final AudioPlayer audioPlayer = new AudioPlayer();
        player.player = audioPlayer;
        final File file = new File((String) s);
        final String stemKey = AppSdkCore.getStemKey(currentIndex);
        final int[][] stemLayout = AppSdkCore.getStemLayout(currentIndex);
        final AtomicBoolean started = audioPlayer.seekRequested;
        // the loader thread is started only once per player
        if (!started.get()) {
            started.set(true);
            (audioPlayer.loaderThread = new TrackLoader(audioPlayer, file, spleeterPreviewActivity, stemLayout, stemKey)).start();
        }
        player.player.setStateListener(playerListener);
        player.player.setPrimaryListener(player);
        player.player.setSecondaryListener(player);
        // windowLength and windowEnd are both set to the full duration; windowStart is left as it
        // was.
        player.windowLength = duration;
        player.windowEnd = duration;
    }

    /**
     * Hides the done view, bottom bar and optional reset views and shows the save button;
     * PlayerStateListener.onResume shows the bar and reset views again.
     */
    public void hideControls() {
        final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
        spleeterPreviewActivity.doneView.setVisibility(View.GONE);
        spleeterPreviewActivity.saveButton.setVisibility(View.VISIBLE);
        spleeterPreviewActivity.bottomBarView.setVisibility(View.INVISIBLE);
        if (spleeterPreviewActivity.volumeResetView != null) {
            spleeterPreviewActivity.volumeResetView.setVisibility(View.INVISIBLE);
        }
        if (spleeterPreviewActivity.rangeResetView != null) {
            spleeterPreviewActivity.rangeResetView.setVisibility(View.INVISIBLE);
        }
    }
}
