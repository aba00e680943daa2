/*
 * Pairs one MediaPlayer with the clip list and load state of a single MixPlaybackController
 * channel. currentClip is -1 until a clip is loaded, and prepared gates calls that a MediaPlayer
 * accepts only after preparation.
 */
package app.mix;

import android.media.MediaPlayer;

import java.util.ArrayList;

public final class MixPlayer {
    public final MixPlaybackController controller;

    public int currentClip;

    public boolean prepared;
    public final MediaPlayer mediaPlayer;
    /** The same player under the name the mix view uses. */
    public final MediaPlayer player;

    public final ArrayList clips;

    public MixPlayer(MixPlaybackController playbackController) {
        this.controller = playbackController;
        this.currentClip = -1;
        this.mediaPlayer = new MediaPlayer();
        this.player = this.mediaPlayer;
        this.clips = new ArrayList();
    }

    public final void pausePlayback() {
        if (this.prepared) {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }
}
