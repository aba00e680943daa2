/*
 * Receives play-started and stopped notifications from MediaPlayerControl's seek, resume, pause
 * and stop.
 */
package media.player;

public interface PlayerStateListener {

    void onPlayingChanged(boolean playing);


    void onStopped();
}
