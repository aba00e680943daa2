/*
 * Connects the trim picker's range, seek and mode events, and the player's progress callbacks, to
 * TrimAudioActivity. A range change updates the start and end labels, notes slider use, recomputes
 * the play range and seeks to a preview point that depends on which edge moved and on the SAVE or
 * DELETE mode. A seek rewrites the position/duration label and moves the player. Player progress
 * moves the picker selection unless the picker is being dragged. It also refreshes the label and
 * adopts the player's duration once the player is prepared. In DELETE mode it jumps playback over
 * the range being removed.
 */
package app.ui.listener;

import helper.ActivityHelper;
import picker.ModeListener;
import picker.PickerTimeListener3;
import picker.RangeListener;
import picker.SeekListener3;
import media.player.ProgressListener2;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrimAudioActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TrimTimePicker;

/**
 * TrimAudioActivity: 裁剪页事件监听
 */
public final class TrimAudioListener implements PickerTimeListener3, RangeListener, ModeListener, SeekListener3, ProgressListener2 {
    public final TrimAudioActivity activity;
    public TrimAudioListener(TrimAudioActivity trimAudioActivity0){
        activity=trimAudioActivity0;
    }

    /** 区间变更回调 */
    public void onRangeChanged(float startMs, float endMs, boolean isStart, boolean fromSlider) {
        if (fromSlider) {
            // Slider-driven changes leave a marker in the activity's usage list, which the radio
            // listener and the save task later clear.
            activity.usageEvents.add("滑块");
        }
        activity.startTimeText.setText(TrimAudioActivity.formatTime(startMs));
        activity.endTimeText.setText(TrimAudioActivity.formatTime(endMs));
        // startMs and endMs hold seconds here. A start edit previews from 100 ms after the new
        // start. An end edit previews the last 3 s, clamped at the start, so an end of 10.0 s seeks
        // to 7,000 ms.
        long seekMs = isStart ? ((long) (startMs * 1000f)) + 100 : ((long) (Math.max(startMs, endMs - 3f) * 1000f));
        // In DELETE mode, a start edit previews from 3 s before the start, floored at 0, and an
        // end edit previews from 100 ms after the end. The seconds are truncated before scaling,
        // so a start of 5.4 s seeks to 2,000 ms and an end of 10.0 s seeks to 10,100 ms.
        if (activity.timePicker.getMode() == TrimTimePicker.Mode.DELETE) {
            seekMs = isStart ? ((long) Math.max(0.0f, startMs - 3f)) * 1000L : ((long) ((endMs * 1000f) + 100f));
        }
        activity.updatePlayRange(activity.timePicker.getMode());
        activity.audioPlayView.seekTo(seekMs, true);
        activity.updateTimeLabels();
    }

    /** 拖动进度回调 */
    public void onSeek(int positionMs, boolean clickPause) {
        String sb = TimeFormat.formatTime((long) positionMs) +
                "/" +
                TimeFormat.formatTime((long) activity.audioPlayView.getDuration());
        activity.totalTimeText.setText(sb);
        // clickPause is passed to the player inverted.
        activity.audioPlayView.seekTo((long) positionMs, !clickPause);
    }

    /** 播放进度回调 */
    @Override
    public void onProgress(long positionMs) {
        TrimTimePicker timePicker = activity.timePicker;
        // Progress is ignored while the picker is seeking, so a drag in progress is not
        // overwritten by playback.
        if (!timePicker.seeking) {
            // The position in seconds over the picker's total gives the fraction; 30,000 ms
            // against 120 s is 0.25, and the value is also stored in the picker.
            float fraction = timePicker.progress = ((float) positionMs) / 1000f / timePicker.totalDuration;
            timePicker.updateSelectionForProgress(fraction);
            String sb = TimeFormat.formatTime(positionMs) + "/" +
                    TimeFormat.formatTime((long) activity.audioPlayView.getDuration());
            activity.totalTimeText.setText(sb);
            ActivityHelper playback = activity.audioPlayView.player;
            // A null player counts as not prepared. Once prepared, any mismatch replaces the
            // picker's duration with the player's.
            if ((playback == null ? false : playback.isPrepared()) &&
                    activity.audioPlayView.getDuration() != timePicker.getDurationMs()) {
                timePicker.setData(null, (long) activity.audioPlayView.getDuration());
            }
            if (timePicker.getMode() == TrimTimePicker.Mode.DELETE) {
                int startMs = (int) (timePicker.getStartTime() * 1000f);
                int endMs = (int) (timePicker.getEndTime() * 1000f);
                // Playback inside the deleted range jumps to its end unless it is already within
                // 500 ms of it. With a range of 5,000 to 9,000 ms, 6,000 jumps but 8,700 does not.
                if (positionMs > startMs && positionMs < endMs - 500) {
                    activity.audioPlayView.seekTo(endMs, true);
                }
            }
        }
    }
}
