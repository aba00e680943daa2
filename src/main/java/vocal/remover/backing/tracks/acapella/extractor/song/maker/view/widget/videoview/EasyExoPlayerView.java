package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview;

import A0.g_2;

import P1.c_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.media3.common.IllegalSeekPositionException;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.ui.PlayerView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import common.ActivityHelper;

import g0.s_2;
import g0.t_2;
import g0.u_2;
import g0.v_2;

import app.core2.b_2;
import app.core2.w_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import n0.X_2;
import n0.Z_2;
import n0.e0_2;
import n0.l_2;
import n0.o_2;
import n0.z_2;

import media.player.CompletionListener;
import media.player.PlayerErrorListener;
import media.player.PlayerStateListener;

import q5.a_2;

import app.ads2.HashCombiner;

import v0.A_2;
import v0.E_2;

import x0.p_2;

import y0.e_2;

/**
 * Hosts a media3 PlayerView and listens to its own player, forwarding end, ready, idle and error
 * events to the optional listeners set on this view.
 */
@SuppressLint("UnsafeOptInUsageError")
public class EasyExoPlayerView extends FrameLayout implements Player.Listener {

    public final ExoPlayerImpl player;
    public A_2 mediaSource;
    public boolean prepared;
    public boolean loop;
    public final c_2 taskHelper;
    public String sourceUrl;
    public CompletionListener completionListener;
    public PlayerErrorListener errorListener;
    public PlayerStateListener playerStateListener;
    public boolean playing;

    public EasyExoPlayerView(Context context) {
        this(context, null);
    }

    public EasyExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        PlayerView playerView = new PlayerView(context, attrs, defStyleAttr);
        addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Configure the player builder before building the player
        o_2 builder = new o_2(context);
        e_2 bandwidthMeter = new e_2();
        n0.i_2 trackSelector = new n0.i_2(bandwidthMeter);
        b_2.i(!builder.u);
        builder.f = new l_2(trackSelector, 0);
        p_2 renderersFactory = new p_2(context);
        b_2.i(!builder.u);
        builder.e = new l_2(renderersFactory, 1);
        b_2.i(!builder.u);
        builder.u = true;
        player = new ExoPlayerImpl(builder);
        // The listener is registered before the player reaches the view, so state changes from the
        // first preparation already reach j and a.
        player.l.a(this);
        playerView.setPlayer(player);
        // Every source from createMediaSource shares this one helper, which is built with the
        // "audio/mpeg" option.
        g_2 option = new g_2(4, false);
        option.d = "audio/mpeg";
        taskHelper = new c_2(context, option);
    }

    @Override
    public final void a(PlaybackException error) {
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    public int getAudioSessionId() {
        player.i0();
        return player.X;
    }

    public long getCurrentPosition() {
        return player.F();
    }

    public long getDuration() {
        return player.c();
    }

    // Builds a media item for the uri and wraps it in a media source
    public final A_2 createMediaSource(Uri uri) {
        c_2 taskHelper = this.taskHelper;
        B0.o_2 extractors = new B0.o_2();
        z_2 extractorFactory = new z_2(extractors, 15);
        a_2 errorPolicy = new a_2(14);
        e2.i_2 clipping = new e2.i_2(3);
        ImmutableMap.of();
        ImmutableList.of();
        List streamKeys = Collections.emptyList();
        ImmutableList subtitles = ImmutableList.of();
        v_2 requestMetadata = v_2.a;
        // A null uri yields a media item with no local configuration.
        u_2 localConfiguration = uri != null ? new u_2(uri, streamKeys, subtitles) : null;
        MediaItem mediaItem = new MediaItem("", new s_2(clipping), localConfiguration, new t_2(), g0.A_2.y, requestMetadata);
        return new A_2(mediaItem, taskHelper, extractorFactory, errorPolicy);
    }

    @Override
    public final void j(int playbackState) {
        // With loop on, playback is re-armed and the completion listener still fires on every
        // pass.
        if (playbackState == Player.STATE_ENDED) {
            if (loop) {
                prepareSource(true);
                player.q(5, 0L);
            }
            if (completionListener != null) {
                completionListener.onComplete();
            }
        } else if (playbackState == Player.STATE_READY) {
            // Reports the same player flag that prepareSource compares against playWhenReady.
            playing = player.K();
            if (playerStateListener != null) {
                playerStateListener.onPlayingChanged(playing);
            }
        } else if (playbackState == Player.STATE_IDLE) {
            if (playerStateListener != null) {
                playerStateListener.onStopped();
            }
        }
    }

    /**
     * The playlist is rebuilt only while prepared is false; later calls only change
     * play-when-ready, and only when it differs.
     */
    public final void prepareSource(boolean playWhenReady) {
        if (!prepared) {
            // Replace the player's playlist with the current media source
            ExoPlayerImpl player = this.player;
            List mediaSources = Collections.singletonList(this.mediaSource);
            player.i0();
            player.J(player.h0);
            player.F();
            player.G_2++;
            ArrayList holders = player.o;
            if (!holders.isEmpty()) {
                int removedCount = holders.size();
                // Holders are removed from the end so the remaining indices stay valid during
                // removal.
                for (int index = removedCount - 1; index >= 0; index--) {
                    holders.remove(index);
                }
                E_2 oldShuffleOrder = player.K;
                int[] shuffled = oldShuffleOrder.b;
                // Drops shuffle entries in [0, removedCount) and shifts the other non-negative
                // entries down by removedCount; e.g. {2,0,3,1} with 2 removed gives {0,1}.
                int[] remaining = new int[shuffled.length - removedCount];
                int skipped = 0;
                for (int index = 0; index < shuffled.length; index++) {
                    int value = shuffled[index];
                    if (value >= 0 && value < removedCount) {
                        skipped++;
                    } else {
                        int target = index - skipped;
                        if (value >= 0) {
                            value -= removedCount;
                        }
                        remaining[target] = value;
                    }
                }
                // The new order's Random is seeded from the old one, so the shuffle sequence
                // carries on.
                player.K = new E_2(remaining, new Random(oldShuffleOrder.a.nextLong()));
            }
            ArrayList newHolders = new ArrayList<>();
            for (int index = 0; index < mediaSources.size(); index++) {
                X_2 holder = new X_2((v0.a_2) mediaSources.get(index), player.p);
                newHolders.add(holder);
                holders.add(index, new n0.E_2(holder.b, holder.a));
            }
            player.K = player.K.a(newHolders.size());
            e0_2 timeline = new e0_2(holders, player.K);
            boolean timelineEmpty = timeline.p();
            int windowCount = timeline.d;
            if (!timelineEmpty && -1 >= windowCount) {
                throw new IllegalSeekPositionException(timeline, -1, -9223372036854775807L);
            }
            int startIndex = timeline.a(player.F);
            Z_2 maskedInfo = player.P(player.h0, timeline, player.Q(timeline, startIndex, -9223372036854775807L));
            int playbackState = maskedInfo.e;
            // Only a non-idle state (1) with a start index is changed: buffering (2) when the
            // timeline has that window, otherwise ended (4).
            if (startIndex != -1 && playbackState != 1) {
                if (!timeline.p() && startIndex < windowCount) {
                    playbackState = 2;
                } else {
                    playbackState = 4;
                }
            }
            Z_2 newInfo = maskedInfo.g(playbackState);
            // The same media3 unset-time value is used here, so no start position is given.
            long startPositionUs = w_2.G(-9223372036854775807L);
            E_2 shuffleOrder = player.K;
            player.k.h.a(17, new n0.H_2(newHolders, shuffleOrder, startIndex, startPositionUs)).b();
            player.g0(newInfo, 0, !player.h0.b.a.equals(newInfo.b.a) && !player.h0.a.p(), 4, player.G(newInfo), -1, false);
            this.player.S();
            // The source stays marked prepared until reset or a new path clears the flag.
            prepared = true;
        }
        if (this.player.K() != playWhenReady) {
            this.player.X(playWhenReady);
        }
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
        
    }

    // Stops the player, clears its cues and marks the source as not prepared
    public final void reset() {
        ExoPlayerImpl player = this.player;
        player.i0();
        player.A.c(1, player.K());
        player.d0(null);
        Object emptyCues = i0.c_2.b;
        ImmutableList cues = ImmutableList.of();
        long positionUs = player.h0.s;
        player.b0 = new i0.c_2(cues);
        // Clearing prepared makes the next prepareSource rebuild the playlist.
        prepared = false;
        playing = false;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnPlayerErrorListener(PlayerErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnPlayerStateChangeListener(PlayerStateListener listener) {
        this.playerStateListener = listener;
    }

    public void setSpeedAndPitch(float speed, float pitch) {
        // Non-positive speed or pitch is ignored without error.
        if (speed > 0 && pitch > 0) {
            player.Y(new PlaybackParameters(speed, pitch));
        }
    }

    public void setVideoSource(String path, boolean autoStart) {
        // The same path as before keeps the current source and only updates play-when-ready.
        if (TextUtils.isEmpty(sourceUrl) || !sourceUrl.equals(path)) {
            sourceUrl = path;
            // Local files go through the file-uri helper; if that throws, the raw path is parsed
            // as a uri instead.
            if (path != null && HashCombiner.isLocalFile(path)) {
                try {
                    File file = new File(path);
                    mediaSource = createMediaSource(ActivityHelper.getUriForFile(getContext(), file));
                } catch (Exception e) {
                    mediaSource = createMediaSource(Uri.parse(path));
                }
            } else {
                mediaSource = createMediaSource(Uri.parse(path));
            }
            // The player is reset only while playing, but the source is always marked unprepared.
            if (playing) {
                reset();
            }
            prepared = false;
        }
        prepareSource(autoStart);
    }

    public void setVolume(float volume) {
        player.i0();
        // Volume is clamped to 0..1, and an unchanged value returns without notifying listeners.
        volume = w_2.g(volume, 0.0F, 1.0F);
        if (player.Z == volume) {
            return;
        }
        player.Z = volume;
        player.V(1, 2, volume * player.A.f);
        player.l.e(22, new n0.s_2(volume));
    }
}
