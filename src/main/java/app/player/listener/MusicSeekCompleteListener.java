/*
 * Calls play on the MusicPlayer whenever a seek finishes, so playback goes on from the new
 * position even if the player was paused before the seek.
 */
package app.player.listener;

import android.media.MediaPlayer;

import com.dorvirix.musiclib.view.MusicPlayer;

public final class MusicSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public final MusicPlayer player;

    public MusicSeekCompleteListener(MusicPlayer player) {
        this.player = player;
    }

    @Override // android.media.MediaPlayer.OnSeekCompleteListener
    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        player.play();
    }
}
