/*
 * Holds the state a trim sheet shares with its listeners: one MediaPlayer reused for previews, the
 * isPrepared flag that PlaybackStartListener clears and SeekOnPreparedListener sets, and the
 * handler on which updateTask is posted each time the sheet is shown.
 */
package app.dialogs;

import app.ui.listener.TrackEditResultListener;

import android.media.MediaPlayer;
import android.os.Handler;

import app.chord.view.WaveformLoader;
import helper.ActivityHelper;
import app.support.PollTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.SuTimePicker;

public final class AudioTrimDialog extends ActivityHelper {

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object.
     */
    public final Handler handler = new Handler();
    public final PollTask updateTask = new PollTask(this, 12);
    public final MediaPlayer player;
    public final WaveformLoader trackInfo;
    public SuTimePicker timePicker;
    public BottomSheetBase dialog;
    public TrackEditResultListener selectedItem;
    public int startOffset, endOffset;
    public boolean isPrepared;

    public AudioTrimDialog(WaveformLoader trackInfo) {
        this.trackInfo = trackInfo;
        player = new MediaPlayer();
    }

    @Override
    public final String getDialogTitle() {
        return "TrimAudioDialog";
    }
}
