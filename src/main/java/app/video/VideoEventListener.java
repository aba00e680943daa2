package app.video;

/**
 * Receives video events: prepared, play, pause, progress, mute, completion, and errors with a code
 * and message.
 */
public interface VideoEventListener {
    void onVideoCompleted();

    void onVideoError(int errorCode, String message);

    void onVideoMuted(boolean muted);

    void onVideoPause();

    void onVideoPlay();

    void onVideoPrepared();

    void onVideoProgress(int progress);
}
