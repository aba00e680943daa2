/*
 * Wraps one MediaPlayer with the flags MultiTrackPlayer uses to choose which tracks to address:
 * prepared, set by PreparedHandler, and enabled, toggled per channel.
 */
package playback;

import android.media.MediaPlayer;

public final class TrackPlayer {

    public final MediaPlayer player;

    public boolean prepared;

    public boolean enabled;

    public TrackPlayer(String key, MultiTrackPlayer player) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        this.player = mediaPlayer;
        this.enabled = true;
        this.prepared = false;
        mediaPlayer.setOnCompletionListener(player);
    }

    public final boolean isActive() {
        // isPlaying is queried only once prepared is true.
        return prepared && player.isPlaying();
    }

    public final void syncPosition(long position, boolean play) {
        if (!prepared || !enabled)
            return;
        MediaPlayer mp = player;
        // The position is narrowed to int for MediaPlayer.seekTo; unprepared or disabled tracks
        // are left untouched.
        mp.seekTo((int) position);
        if (play) {
            mp.start();
        } else if (mp.isPlaying()) {
            mp.pause();
        }
    }

}
