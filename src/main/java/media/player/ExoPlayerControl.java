package media.player;

import android.media.Spatializer;
import android.os.Handler;

import base.ActivityHelper;

import g0.y_2;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import n0.F_2;
import n0.K_2;
import n0.Z_2;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.EasyExoPlayerView;

public final class ExoPlayerControl extends ActivityHelper {
    // This class wraps a vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.EasyExoPlayerView for playing videos and audios, relies on ExoPlayer (media3).

    public final EasyExoPlayerView view;
    /**
     * Once true, every playback call returns early, and the getters report -1, 0 or false.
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
        // restart, seekTo and resume turn autoplay on before the q call; seekWhilePaused passes
        // false instead.
        view.setAutoPlay(true);
        view.player.q(5, 0L);
    }

    @Override
    public final void seekTo(long position) {
        if (released) {
            return;
        }
        EasyExoPlayerView view = this.view;
        view.setAutoPlay(true);
        view.player.q(5, position);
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

        // The flag is set before teardown, so any later call, including a second release, returns
        // at once.
        released = true;
        // stop callbacks from firing into soon-to-be-destroyed objects and free native resources
        EasyExoPlayerView v = view;
        setCompletionListener(null);
        setErrorListener(null);
        setErrorListener(null);
        F_2 p = v.player;
        if (p != null) {
            // The identity hash in hex ties this log line to one player instance.
            StringBuilder builder = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(p))).append(" [AndroidXMedia3/1.4.1] [")
                    .append(j0.w_2.e).append("] [");
            HashSet registeredModules = y_2.a;
            String modules;
            synchronized (y_2.class) {
                modules = y_2.b;
            }
            j0.b_2.r("ExoPlayerImpl", builder.append(modules).append("]").toString());
            p.i0();
            int n = j0.w_2.a;
            if (n < 21) {

                if (p.O != null) {
                    p.O.release();
                    p.O = null;
                }
            }
            p.z.c();
            p.B.getClass();
            p.C.getClass();
            p.A.c = null;
            p.A.a();
            p.A.b(0);
            K_2 internal = p.k;
            boolean internalReleased;
            synchronized (internal) {
                // If the thread behind internal.j has already ended, nothing is posted and the
                // release counts as done.
                if (!internal.z && internal.j.getThread().isAlive()) {
                    internal.h.e(7);
                    internal.k0(new n0.l_2(internal, 2), internal.u);
                    internalReleased = internal.z;
                } else {
                    internalReleased = true;
                }
            }
            // The p.l.e(10, …) call runs only when the release step above did not complete.
            if (!internalReleased) {
                p.l.e(10, new n0.w_2(0));
            }
            p.l.d();
            p.i.a.removeCallbacksAndMessages(null);
            y0.d_2 meter = p.s;
            o0.d_2 collector = p.q;
            CopyOnWriteArrayList meterListeners = (CopyOnWriteArrayList) ((y0.g_2) meter).b.b;
            // Removing entries inside this loop is allowed because a CopyOnWriteArrayList iterator
            // walks a snapshot and never throws ConcurrentModificationException.
            for (y0.c_2 entry : (CopyOnWriteArrayList<y0.c_2>) meterListeners) {
                if (entry.b == collector) {
                    entry.c = true;
                    meterListeners.remove(entry);
                }
            }
            Z_2 h = p.h0;
            if (h.p) {
                p.h0 = h.a();
            }
            p.h0 = p.h0.g(1);
            p.h0 = p.h0.b(p.h0.b);
            Z_2 w = p.h0;
            w.q = w.s;
            p.h0.r = 0L;
            o0.d_2 ana = p.q;
            j0.s_2 analyticsCollector = ana.h;
            j0.b_2.j(analyticsCollector);
            analyticsCollector.c(new androidx.work.e_2(ana, 29));
            x0.p_2 dataSource = (x0.p_2) p.h;
            synchronized (dataSource.c) {
                if (n >= 32) {
                    A0.c_2 data = dataSource.h;
                    // Unregistering needs both fields to be non-null. Nulling them afterwards
                    // makes any repeat pass skip this block.
                    if (data != null && data.e != null && data.d != null) {
                        ((Spatializer) data.c).removeOnSpatializerStateChangedListener((x0.k_2) data.e);
                        ((Handler) data.d).removeCallbacksAndMessages(null);
                        data.d = null;
                        data.e = null;
                    }
                }
            }
            dataSource.a = null;
            dataSource.b = null;
            p.U();
            if (p.Q != null) {
                p.Q.release();
                p.Q = null;
            }
            p.b0 = i0.c_2.b;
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
        long c = view.player.F();

        view.setAutoPlay(true);
        view.player.q(5, c);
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
        view.player.q(5, position);
    }

    /**
     * The listener setters skip the released check, so release itself can still clear them.
     */
    @Override
    public final void setCompletionListener(CompletionListener listener) {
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

        // After release, speed, pitch, source and volume changes are dropped without notice.
        if (!released) {
            // setSpeed keeps pitch at 1, so only the rate changes.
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
