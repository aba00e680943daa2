/*
 * Handles the end of MediaPlayer playback for one of three targets chosen by kind. Kind 0 resets a
 * MusicPlayer's play button and drops its queued progress updates. Kind 1 loops an AudioTrimDialog
 * back to its start offset. Any other kind forwards to a CompletionListener.
 */
package app.player.listener;

import android.media.MediaPlayer;

import app.dialogs.AudioTrimDialog;

import com.dorvirix.musiclib.R;
import com.dorvirix.musiclib.view.MusicPlayer;

import media.player.CompletionListener;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

    public final int kind;
    public final Object target;

    public MediaCompletionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch(kind) {
            case 0:
                MusicPlayer musicPlayer = (MusicPlayer) target;
                musicPlayer.playButton.setImageResource(R.drawable.ic_video_start);
                // Removes pending progressRunnable posts from the handler, so that none of them
                // runs after playback has ended.
                musicPlayer.handler.removeCallbacks(musicPlayer.progressRunnable);
                break;
            case 1:
                AudioTrimDialog audioTrimDialog = (AudioTrimDialog) target;
                // Looping happens only once the dialog marks the player prepared, and it restarts
                // from startOffset rather than from 0.
                if (audioTrimDialog.isPrepared) {
                    MediaPlayer mediaPlayer2 = audioTrimDialog.player;
                    mediaPlayer2.seekTo(audioTrimDialog.startOffset);
                    // The guard skips start on a player that is already playing again.
                    if (!mediaPlayer2.isPlaying()) {
                        mediaPlayer2.start();
                    }
                }
                break;
            default:
                CompletionListener listener = (CompletionListener) target;
                listener.onComplete();
                break;
        }
    }
}
