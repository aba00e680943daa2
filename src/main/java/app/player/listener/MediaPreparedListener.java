/*
 * Reacts to a MediaPlayer finishing preparation. Kind 0 updates a MusicPlayer's duration and seek
 * bar and then plays it. Any other kind starts a MediaPlayerControl's player at full volume and
 * tells its state listener. Both branches set the target's prepared flag before playback starts;
 * for MusicPlayer, this is the flag that MusicSeekBarListener and ViewClickListener check before
 * they seek or toggle.
 */
package app.player.listener;

import android.media.MediaPlayer;

import com.dorvirix.musiclib.view.MusicPlayer;

import media.player.MediaPlayerControl;
import media.player.PlayerStateListener;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener{

    public final int kind;
    public final Object target;

    public MediaPreparedListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        Object obj = target;
        switch (kind) {
            case 0:
                MusicPlayer musicPlayer = (MusicPlayer) obj;
                musicPlayer.getClass();
                long duration = mediaPlayer.getDuration();
                // getDuration can be non-positive when the length is unknown, so only a positive
                // value that differs from the stored one replaces it.
                if (duration > 0 && duration != ((long) musicPlayer.duration)) {
                    // The seek bar max is in milliseconds, matching the positions
                    // MusicSeekBarListener passes to seekTo.
                    int i2 = (int) duration;
                    musicPlayer.duration = i2;
                    musicPlayer.seekBar.setMax(i2);
                }
                musicPlayer.prepared = true;
                musicPlayer.play();
                break;
            default:
                MediaPlayerControl mediaPlayerControl = (MediaPlayerControl) obj;
                // A duration that is already non-zero is kept; only 0 is replaced with the
                // player's value.
                if (mediaPlayerControl.durationMs == 0) {
                    mediaPlayerControl.durationMs = mediaPlayerControl.player.getDuration();
                }
                // Clears the request state now that preparation has succeeded, so pending and
                // retryCount start fresh for the next load.
                mediaPlayerControl.pending = false;
                mediaPlayerControl.prepared = true;
                mediaPlayerControl.retryCount = 0;
                mediaPlayerControl.player.start();
                mediaPlayerControl.player.setVolume(1.0f, 1.0f);
                PlayerStateListener playerStateListener = mediaPlayerControl.stateListener;
                // The listener is optional; when it is null, only the notification is skipped.
                if (playerStateListener != null) {
                    playerStateListener.onPlayingChanged(true);
                    break;
                }
        }
    }
}
