/*
 * Reacts to a MediaPlayerControl's state, completion and error callbacks. The first play
 * notification starts a Timer that uses pollTask to send the handler a message carrying sourcePath
 * every 50 ms. Play notifications turn on effectHolder's loudness enhancer and show the
 * play_to_pause icon. Stops and completions release that enhancer and show pause_to_play. Errors
 * schedule at most two delayed retry tasks.
 */
package media.player;

import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;

import androidx.media3.common.PlaybackException;

import app.dialogs.ActionHandler;
import app.ui.listener.ComponentHolder;
import app.adapters.SliderViewHolder;
import app.core2.AdNetworkTracker;
import app.media2.PositionListener;
import app.ui.runnables.ViewDispatchTask;

import java.util.ArrayList;
import java.util.Timer;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public final class PlaybackStateHandler implements PlayerStateListener, CompletionListener, PlayerErrorListener {
    public MediaPlayerControl player;
    public final Timer timer = new Timer();
    public PositionListener completionCallback;
    public boolean timerStarted;
    public long lastPosition = -1;
    public int lastIndex = -1;
    public final PollingTask pollTask = new PollingTask(this, 1);
    public long position;
    public String sourcePath;
    public AdNetworkTracker effectHolder;
    /**
     * Built on the main looper, so messages sent from the Timer thread are handled on the UI
     * thread.
     */
    public final ActionHandler handler = new ActionHandler(this, Looper.getMainLooper(), 9);
    public int retriesLeft = 3;
    public boolean paused;
    public final ArrayList listeners = new ArrayList<>();
    public int code;
    public PlaybackStateHandler() {
    }
    /** Playback state as the retry task records it (3 = restarted). */
    public int state;

    /** A failed start retries like any other player error. */
    public final void onPlayerError(PlaybackException e) {
        onError(e);
    }
    @Override
    public final void onError(PlaybackException e) {
        // With retriesLeft starting at 3, the first error leaves 2 and the second leaves 1, each
        // posting a retry 100 ms later. The third leaves 0 and posts nothing.
        int left = retriesLeft - 1;
        retriesLeft = left;
        if (left > 0) {
            ViewDispatchTask task = new ViewDispatchTask(4, this, e);
            handler.postDelayed(task, 100);
        }
    }
    @Override
    public final void onPlayingChanged(boolean isPlaying) {

        if (!timerStarted) {
            // A TimerTask can be scheduled only once, so the timerStarted guard stops later play
            // notifications from rescheduling pollTask.
            timer.schedule(pollTask, 0L, 50L);
            timerStarted = true;
        }
        {
            AdNetworkTracker h = effectHolder;
            if (h != null) {
                h.status = 0;
                h.enableLoudnessEnhancer();
                Object cb = h.cache;
                if (cb != null) {
                    ((SliderViewHolder) ((ComponentHolder) cb).delegate).iconView.setImageResource(R.drawable.play_to_pause);
                }
            }
        }
        if (player.isPlaying() || isPlaying) {
            AdNetworkTracker h = effectHolder;
            if (h != null) {
                h.enableLoudnessEnhancer();
                Object cb = h.cache;
                if (cb != null) {
                    ((SliderViewHolder) ((ComponentHolder) cb).delegate).iconView.setImageResource(R.drawable.play_to_pause);
                }
            }
        }
    }
    @Override
    public final void onStopped() {
        AdNetworkTracker h = effectHolder;
        if (h != null) {
            // AudioEffect.release frees the native effect, and the field is then cleared so the
            // same effect is not released here again.
            LoudnessEnhancer enhancer = (LoudnessEnhancer) h.effect;
            if (enhancer != null) {
                try {
                    enhancer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                h.effect = null;
            }
            Object cb = h.cache;
            if (cb != null) {
                ((SliderViewHolder) ((ComponentHolder) cb).delegate).iconView.setImageResource(R.drawable.pause_to_play);
            }
        }
    }
    public final void seekAndPlay(long position, boolean autoPlay) {
        // Negative positions are clamped to 0, so -250 seeks to 0.
        if (position < 0L) position = 0L;
        if (autoPlay) {
            // MediaPlayerControl.seekTo also starts playback and reports playing, or re-posts its
            // ProgressTicker if the player is not ready.
            player.seekTo(position);
        } else {
            player.seekWhilePaused(position);
            // seekWhilePaused never starts playback, and pause then notifies the control's state
            // listener with onStopped.
            player.pause();
        }
    }
    @Override
    public final void onComplete() {
        // Rewinds to the stored position without playing, before the effect is released and the
        // end is reported.
        seekAndPlay(position, false);
        AdNetworkTracker h = effectHolder;
        if (h != null) {
            LoudnessEnhancer enhancer = (LoudnessEnhancer) h.effect;
            if (enhancer != null) {
                try {
                    enhancer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                h.effect = null;
            }
            Object cb = h.cache;
            if (cb != null) {
                ((SliderViewHolder) ((ComponentHolder) cb).delegate).iconView.setImageResource(R.drawable.pause_to_play);
            }
        }
        PositionListener cb = completionCallback;
        if (cb != null) {
            // Reports the position playback was returned to, not the end of the media.
            cb.onPlaybackEnd(position);
        }
    }
}
