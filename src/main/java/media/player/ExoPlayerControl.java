/*
 * Drives playback of an EasyExoPlayerView through the player operations overridden from
 * ActivityHelper. A released flag gates every command and query except the three listener setters:
 * after release, commands do nothing and queries return -1, 0 or false. Playback is requested
 * through the view's auto-play switch followed by a seek. restart, seekTo and resume turn
 * auto-play on before seeking, while seekWhilePaused turns it off.
 */
package media.player;

import android.media.Spatializer;
import android.os.Handler;

import androidx.media3.exoplayer.ExoPlayer;

import helper.ActivityHelper;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.EasyExoPlayerView;

public final class ExoPlayerControl extends ActivityHelper {
    // This class wraps a vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.EasyExoPlayerView for playing videos and audios, relies on ExoPlayer (media3).

    public final EasyExoPlayerView view;
    /**
     * Set once by release and never cleared, so this control cannot be reused afterwards.
     */
    public boolean released = false;
    public ExoPlayerControl(EasyExoPlayerView view) {
        this.view = view;
    }

    @Override
    public final void restart() {
        if (released) {
            return;
        }
        EasyExoPlayerView view = this.view;
        // Auto-play is switched on before seeking; seekWhilePaused does the same seek with it
        // switched off.
        view.setAutoPlay(true);
        view.player.seekTo(0L);
    }

    @Override
    public final void seekTo(long position) {
        if (released) {
            return;
        }
        EasyExoPlayerView view = this.view;
        view.setAutoPlay(true);
        view.player.seekTo(position);
    }

    @Override
    public final void stop() {
        if (released) {
            return;
        }
        view.pausePlayback();
    }

    @Override
    public final int getAudioSessionId() {
        if (released) {
            // After release this returns -1 instead of reading the view.
            return -1;
        }
        return view.getAudioSessionId();
    }

    @Override
    public final long getCurrentPosition() {
        if (released) {
            return 0L;
        }
        return view.getCurrentPosition();
    }

    @Override
    public final long getDuration() {
        if (released) {
            return 0;
        }
        return view.getDuration();
    }

    @Override
    public final boolean isPlaying() {
        if (released) {
            return false;
        }
        return view.playing;
    }

    @Override
    public final void release() {
        if (released) return;

        // The flag is set before teardown, so a repeated release, or any gated method called
        // during teardown, returns early.
        released = true;
        // stop callbacks from firing into soon-to-be-destroyed objects and free native resources
        EasyExoPlayerView v = view;
        setCompletionListener(null);
        setErrorListener(null);
        setStateListener(null);
        ExoPlayer p = v.player;
        if (p != null) {
            p.release();
        }
    }

    @Override
    public final void pause() {
        if (released) {
            return;
        }
        view.pausePlayback();
    }

    @Override
    public final void resume() {
        if (released) {
            return;
        }
        EasyExoPlayerView view = this.view;
        // Resumes by seeking to the current position with auto-play on, so the position is kept:
        // paused at 42000 ms, it seeks to 42000.
        long c = view.player.getCurrentPosition();

        view.setAutoPlay(true);
        view.player.seekTo(c);
    }

    @Override
    public final void refresh() {
        if (released) {
            return;
        }
        view.requestLayout();
    }

    @Override
    public final void seekWhilePaused(long position) {
        if (released) {
            return;
        }
        EasyExoPlayerView view = this.view;
        view.setAutoPlay(false);
        view.player.seekTo(position);
    }

    @Override
    public final void setCompletionListener(CompletionListener listener) {
        // Not gated by released, because release calls these setters with null after setting the
        // flag.
        view.setOnCompletionListener(listener);
    }

    @Override
    public final void setErrorListener(PlayerErrorListener listener) {
        view.setOnPlayerErrorListener(listener);
    }

    @Override
    public final void setStateListener(PlayerStateListener listener) {
        view.setOnPlayerStateChangeListener(listener);
    }

    @Override
    public final void setSpeed(float speed) {

        if (!released) {
            // Setting speed alone keeps the pitch factor at 1.
            view.setSpeedAndPitch(speed, 1);
        }
    }
    @Override
    public final void setSpeedAndPitch(float speed, float pitch) {
        if (!released) {
            view.setSpeedAndPitch(speed, pitch);
        }
    }

    @Override
    public final void setSource(String source) {
        if (!released) {
            view.setVideoSource(source, true);
        }
    }

    @Override
    public final void setVolume(float volume) {
        if (!released) {
            view.setVolume(volume);
        }
    }
}
