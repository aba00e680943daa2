package dialogs;

import app.dialogs.AudioTrimDialog;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseEditActivity;

/**
 * What a tap on a time label of the trim sheet's picker needs: the screen that shows the exact
 * time dialog (host) and the range the typed time must stay in, in milliseconds.
 */
public class TimeClickListener implements picker.TimeClickListener {
    public final AudioTrimDialog dialog;
    public final BaseEditActivity host;
    public final long minTime;
    public final long maxTime;

    public TimeClickListener(AudioTrimDialog dialog, BaseEditActivity host, long minTime, long maxTime) {
        this.dialog = dialog;
        this.host = host;
        this.minTime = minTime;
        this.maxTime = maxTime;
    }
}
