/*
 * Declares the control surface of a player: position in milliseconds, transport, seeking,
 * per-channel volume and enable flags, speed and listener registration, plus two default methods
 * that forward to the channel calls.
 */
package app.audioplayer;

import app.ui.listener.PreviewListener;

import playback.PlaybackController;

public interface PlaybackControl {
    long getCurrentPosition();

    boolean isPlaying();

    void pause();

    void release();

    void seekTo(long positionMs, boolean playWhenReady);

    void setChannelVolume(float volume, int channel);

    /**
     * In AudioPlayer, false means the request was refused to keep the last enabled channel on.
     */
    boolean setChannelEnabled(int channel, boolean enabled);

    void setPrimaryListener(PlaybackController playbackListener);

    void setSecondaryListener(PlaybackController playbackListener);

    void setSpeed(float speed);

    void setStateListener(PreviewListener playerListener);

    void start();

    /** The same calls under the names the preview screen uses. */
    default boolean setTrackEnabled(int channel, boolean enabled) {
        return setChannelEnabled(channel, enabled);
    }

    default void setTrackVolume(float volume, int channel) {
        setChannelVolume(volume, channel);
    }
}
