/*
 * Keeps a playback window and speed for a PlaybackControl and turns window-relative positions into
 * player positions, posting progress updates through SeekTask on a main-looper handler. Seeks that
 * play restart the progress ticker and report onStart; seeks that do not play post a single
 * progress update instead.
 */
package playback;

import android.os.Handler;
import android.os.Looper;

import app.audioplayer.PlaybackControl;
import app.pitch.ProgressTicker;

import media.player.PlaybackLifecycle;

public final class PlaybackController {

    public PlaybackControl player;

    public PlayerListener listener;

    public PlaybackLifecycle playbackListener;

    /**
     * Multiplies window positions on the way to the player; SeekTask divides reported positions by
     * it.
     */
    public float speed = 1.0F;

    public long windowStart;

    public long windowEnd = 7200000L;

    /**
     * end - start, set only by setWindow; SeekTask reports it divided by speed.
     */
    public long windowLength;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public final ProgressTicker progressTask = new ProgressTicker(this, 4);

    // ---- State queries ----

    public final boolean isPlaying() {
        PlaybackControl player = this.player;
        if (player == null)
            return false;
        return player.isPlaying();
    }

    // ---- Transport ----

    public final void pausePlayback() {
        PlaybackControl player = this.player;
        if (player == null)
            return;
        player.pause();
        handler.removeCallbacks(progressTask);
        PlaybackLifecycle listener = playbackListener;
        if(listener != null)
            listener.onPause();
    }

    public final void seekBy(long positionDelta) {
        if (player == null)
            return;
        long offset = windowStart + positionDelta;
        // windowStart 1000, delta 500 and speed 2 seek to 3000 and play.
        seekAndPlay((long) (offset * speed), true);
    }

    /**
     * Has no null check of its own, so player must already be set.
     */
    public final void seekAndPlay(long targetPosition, boolean play) {
        player.seekTo(targetPosition, play);
        if (play) {
            // Removing the ticker before posting keeps repeated playing seeks from queueing extra
            // copies of it.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
            PlaybackLifecycle playbackListener = this.playbackListener;
            if(playbackListener != null)
                playbackListener.onStart();
        } else {
            // The reported progress is relative to windowStart and clamped to 0 by postSeek.
            postSeek(player.getCurrentPosition() - windowStart);
        }
    }

    /** Seeks to position inside the window (speed-scaled), keeping the play state. */
    public final void seekTo(long position) {
        if (player == null)
            return;
        seekAndPlay((long) ((windowStart + position) * speed), player.isPlaying());
    }

    public final void postSeek(long position) {
        if(position < 0)
            position = 0;
        handler.post(new SeekTask(this, position));
    }

    // ---- Window management ----

    public final void setWindow(long start, long end, boolean seekToTarget, boolean skipLatency) {
        // An unchanged, non-empty window is ignored; a window with start >= end is always
        // reapplied.
        if (windowStart == start && windowEnd == end && start < end) {
            return;
        }
        windowStart = start;
        windowEnd = end;
        windowLength = end - start;

        if (seekToTarget) {
            long target;
            // Start 10000 and end 20000 target 17000, while a window shorter than 3000, such as
            // 10000 to 12000, targets its start.
            if (skipLatency) {
                target = start;
            } else {
                // start a few seconds before the end of the window
                target = Math.max(start, end - 3000L);
            }
            seekAndPlay(target, player.isPlaying());
        } else {
            long currentPos = player.getCurrentPosition();
            // A position already inside the window is kept and only reported relative to start;
            // otherwise playback jumps to start, keeping the play state.
            if (start <= currentPos && currentPos <= end) {
                postSeek(currentPos - start);
            } else {
                seekAndPlay(start, player.isPlaying());
            }
        }
    }
}
