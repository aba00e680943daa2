/*
 * Implements the ActivityHelper player operations over an Android MediaPlayer, guarded by the
 * prepared and pending flags. setSource records the source, resets the retry count and cached
 * duration, marks the control pending and posts a ProgressTicker to the main thread. The
 * constructor installs a MediaPreparedListener, and MediaErrorListener clears both flags on
 * failure. Commands run only while the player is prepared and not pending. A seekTo that arrives
 * before then re-posts the ticker, at most three times per source.
 */
package media.player;

import android.media.MediaPlayer;

import helper.ActivityHelper;

import app.player.listener.MediaCompletionListener;
import app.player.listener.MediaPreparedListener;

import app.pitch.ProgressTicker;

import util.MainUtil;

public final class MediaPlayerControl extends ActivityHelper {

    public final MediaPlayer player;

    public boolean released = false;

    /**
     * Cleared by stop, release and MediaErrorListener.
     */
    public boolean prepared;

    /**
     * Set by setSource and seekTo when they post a ProgressTicker. While it is true, isReady is
     * false and new sources and retries are refused.
     */
    public boolean pending;

    public PlayerStateListener stateListener;

    public int retryCount;

    public String dataSource;

    /**
     * 0 means the duration has not been read yet. getDuration asks the ready player again on every
     * call until it returns a nonzero value, then keeps that value.
     */
    public long durationMs;

    public MediaPlayerControl() {
        MediaPlayer p = player = new MediaPlayer();
        p.setOnPreparedListener(new MediaPreparedListener(this, 2));
     }

    @Override
    public final void restart() {
        seekTo(0);
    }

    @Override
    public final void seekTo(long position) {
        if (isReady()) {
            MediaPlayer p = player;
            // Positions are cast to int milliseconds, which holds about 24.8 days before wrapping.
            p.seekTo((int) position);
            p.start();

            PlayerStateListener l = stateListener;
            if (l != null) {
                l.onPlayingChanged(true);
            }
        } else if (!released && !pending && dataSource != null && retryCount < 3) {
            // For example, after setSource the count is 0, so three calls made while not ready and
            // not pending re-post the ticker. A fourth does nothing until setSource resets the
            // count.
            retryCount += 1;
            pending = true;
            MainUtil.mainHandler().post(new ProgressTicker(this, 6));
        }
    }

    @Override
    public final void stop() {
        if (isReady()) {
            player.stop();
            // A stopped MediaPlayer has to be prepared again before it can start, so the control
            // stops counting as ready.
            prepared = false;
        }
        PlayerStateListener l = stateListener;
        // Listeners hear onStopped even when the player was not ready and nothing was stopped.
        if (l != null) {
            l.onStopped();
        }
    }

    @Override
    public final int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public final long getCurrentPosition() {
        return isReady() ? player.getCurrentPosition() : 0;
    }

    @Override
    public final long getDuration() {
        long duration = durationMs;
        return duration == 0 && isReady() ? (durationMs = player.getDuration()) : duration;
    }

    public final boolean isReady() {
        return prepared && !pending;
    }

    @Override
    public final boolean isPlaying() {
        return isReady() && player.isPlaying();
    }

    @Override
    public final void release() {

        if (!released) {
            released = true;
            // stop callbacks from firing into soon-to-be-destroyed objects and free native resources
            setCompletionListener(null);
            setErrorListener(null);
            setStateListener(null);

            player.release();

            // Resetting these keeps isReady false, and the released flag then blocks setSource and
            // seekTo retries.
            prepared = false;
            pending = false;
            dataSource = null;
        }
    }

    @Override
    public final void pause() {
        if (isReady()) {
            player.pause();
        }
        PlayerStateListener l = stateListener;
        if (l != null) {
            l.onStopped();
        }
    }

    @Override
    public final void resume() {
        if (isReady()) {
            player.start();
            PlayerStateListener l = stateListener;
            if (l != null) {
                l.onPlayingChanged(true);
            }
        }
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void seekWhilePaused(long position) {
        if (isReady()) {
            player.seekTo((int) position);
        }
    }

    @Override
    public final void setCompletionListener(CompletionListener listener) {
        player.setOnCompletionListener(new MediaCompletionListener(listener, 3));
    }

    @Override
    public final void setErrorListener(PlayerErrorListener listener) {
        player.setOnErrorListener(new MediaErrorListener(this, listener));
    }

    @Override
    public final void setStateListener(PlayerStateListener listener) {
        stateListener = listener;
    }

    @Override
    public final void setSpeed(float speed) {
    }

    @Override
    public final void setSpeedAndPitch(float speed, float pitch) {
    }

    @Override
    public final void setSource(String source) {
        if (!released && !pending && source != null) {
            dataSource = source;
            retryCount = 0;
            durationMs = 0;
            pending = true;
            MainUtil.mainHandler().post(new ProgressTicker(this, 6));
        }
    }

    @Override
    public final void setVolume(float volume) {
        if (isReady()) {
            player.setVolume(volume, volume);
        }
    }
}
