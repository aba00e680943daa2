/*
 * When the trim sheet's player finishes asynchronous preparation, marks it prepared, seeks to the
 * stored position and starts playback; the seek waits for this callback because the player cannot
 * seek before it is prepared.
 */
package app.dialogs;

import android.media.MediaPlayer;

public final class SeekOnPreparedListener implements MediaPlayer.OnPreparedListener {

    public final AudioTrimDialog owner;
    public final int seekPosition;

    public SeekOnPreparedListener(AudioTrimDialog owner, int seekPosition) {
        this.owner = owner;
        this.seekPosition = seekPosition;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        AudioTrimDialog trackEditor = this.owner;
        trackEditor.isPrepared = true;
        MediaPlayer mediaPlayer = trackEditor.player;
        mediaPlayer.seekTo(this.seekPosition);
        mediaPlayer.start();
    }
}
