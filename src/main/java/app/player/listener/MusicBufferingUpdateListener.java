/*
 * Mirrors MediaPlayer buffering progress onto the MusicPlayer seek bar as its secondary progress.
 */
package app.player.listener;

import android.media.MediaPlayer;

import com.dorvirix.musiclib.view.MusicPlayer;

public final class MusicBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
    public final MusicPlayer player;

    public MusicBufferingUpdateListener(MusicPlayer player) {
        this.player = player;
    }

    @Override // android.media.MediaPlayer.OnBufferingUpdateListener
    public final void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        MusicPlayer musicPlayer = player;
        // Scales the percent (0..100) to milliseconds of duration; for example, 40 of 250000 ms
        // gives 100000. Float math keeps i/100 from truncating to 0.
        musicPlayer.seekBar.setSecondaryProgress((int) ((i / 100.0f) * musicPlayer.duration));
    }
}
