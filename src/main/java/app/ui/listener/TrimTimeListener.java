/*
 * Applies a time picked in a dialog to the trim picker's segment at index, as its start or end
 * according to isStart, and writes the formatted time into the matching label.
 */
package app.ui.listener;

import app.dialogs.TimeChangeListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrimAudioActivity;

/**
 * TrimAudioActivity: 时间选择回调
 */
public final class TrimTimeListener implements TimeChangeListener {
    public final TrimAudioActivity activity;
    public final int index;

    public final boolean isStart;
    public TrimTimeListener(TrimAudioActivity trimAudioActivity0, int i,boolean z){
        activity=trimAudioActivity0;
        index=i;
        isStart=z;
    }
    @Override
    public final void onTimeChanged(long j) {
        TrimAudioActivity trimAudioActivity0=activity;
        trimAudioActivity0.timePicker.setCurrentTime(index,j,isStart);
        // j is in milliseconds, so 12,500 is formatted from 12.5 s.
        String s=TrimAudioActivity.formatTime(((float)j)/1000.0f);
        if(isStart){
            trimAudioActivity0.startTimeText.setText(s);
            return;
        }
        trimAudioActivity0.endTimeText.setText(s);
    }
}
