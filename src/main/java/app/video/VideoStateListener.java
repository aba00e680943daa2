package app.video;

/**
 * Receives play, pause, mute, unmute and end-of-video events.
 */
public interface VideoStateListener {
    void onVideoEnd();

    void onVideoMute();

    void onVideoPause();

    void onVideoPlay();

    void onVideoUnmute();
}
