/*
 * Completes a track's setup when its MediaPlayer finishes preparing: marks the TrackPlayer
 * prepared so MultiTrackPlayer starts addressing it, sets full volume on both channels, and asks
 * the ready listener, if any, to hide its controls.
 */
package playback;

import android.media.MediaPlayer;

import app.ui.listener.PreviewListener;

public final class PreparedHandler implements MediaPlayer.OnPreparedListener {

    public final MultiTrackPlayer player;

    public final TrackPlayer track;

    public PreparedHandler(MultiTrackPlayer player, TrackPlayer track) {
        this.player = player;
        this.track = track;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        MultiTrackPlayer player = this.player;
        TrackPlayer track = this.track;
        track.prepared = true;
        track.player.setVolume(1.0F, 1.0F);
        PreviewListener listener = player.readyListener;
        if (listener != null) {
            listener.hideControls();
        }
    }
}
