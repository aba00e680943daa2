/*
 * Finishes loading a clip on one MixPlayer. When the MediaPlayer reports it is prepared, the
 * listener marks its owner prepared, applies the volume captured at load time, seeks to the
 * captured source position, and then starts or pauses playback.
 */
package app.mix;

import android.media.MediaPlayer;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final boolean autoPlay;
    public final MixPlayer owner;
    public final float volume;
    public final int seekPosition;

    /**
     * The values are taken when the asynchronous load begins, so they reflect that moment's
     * position and pause state, not the moment preparation finishes.
     */
    public MediaPreparedListener(MixPlayer owner, float volume, int seekPosition, boolean autoPlay) {
        this.owner = owner;
        this.volume = volume;
        this.seekPosition = seekPosition;
        this.autoPlay = autoPlay;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        MixPlayer mixPlayer = this.owner;
        mixPlayer.prepared = true;
        MediaPlayer player = mixPlayer.mediaPlayer;
        float volume = this.volume;
        player.setVolume(volume, volume);
        if (mixPlayer.prepared) {
            MediaPlayer target = mixPlayer.mediaPlayer;
            target.seekTo(this.seekPosition);
            boolean play = this.autoPlay;
            if (play) {
                target.start();
            } else {
                // Without autoPlay, the player is paused only if it is already playing; a stopped
                // player is left alone.
                if (!target.isPlaying()) {
                    return;
                }
                target.pause();
            }
        }
    }
}
