/*
 * Runs one of two deferred MediaPlayer actions on a MusicPlayer, picked by kind. Kind 0 releases
 * the player. Any other kind reloads dataId and starts asynchronous preparation, which finishes in
 * the player's prepared callback, such as MediaPreparedListener kind 0.
 */
package app.player.listener;

import android.media.MediaPlayer;

import com.dorvirix.musiclib.view.MusicPlayer;

import java.io.IOException;

public final class MusicPlayerRunnable implements Runnable {
    public final int kind;
    public final MusicPlayer player;

    public MusicPlayerRunnable(MusicPlayer player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public final void run() {
        MusicPlayer musicPlayer = player;
        switch (kind) {
            case 0:
                musicPlayer.getClass();
                // An exception during release is only logged, so the caller never sees it.
                try {
                    MediaPlayer mediaPlayer = musicPlayer.mediaPlayer;
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                musicPlayer.getClass();
                try {
                    // reset puts the player back into the idle state that setDataSource needs.
                    // prepareAsync returns at once, and only IOException is caught here.
                    musicPlayer.mediaPlayer.reset();
                    musicPlayer.mediaPlayer.setDataSource(musicPlayer.dataId);
                    musicPlayer.mediaPlayer.prepareAsync();
                    return;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    return;
                }
        }
    }
}
