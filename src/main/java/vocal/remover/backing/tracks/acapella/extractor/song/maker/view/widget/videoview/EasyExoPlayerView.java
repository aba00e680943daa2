/*
 * Wraps a media3 PlayerView and an ExoPlayer that this view owns, so callers can play a file or
 * URL by path. setVideoSource turns the path into a progressive media source and calls
 * prepareSource, which sets that source on the player and prepares it once per source, tracked by
 * the prepared flag. setVideoSource must run first, since prepareSource uses the mediaSource it
 * builds. The view listens to its own player and passes errors, end of playback, and the ready and
 * idle states on to the listeners it holds. When loop is set, an ended source restarts from the
 * beginning.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import helper.ActivityHelper;

import java.io.File;

import media.player.CompletionListener;
import media.player.PlayerErrorListener;
import media.player.PlayerStateListener;

import app.ads2.HashCombiner;


/**
 * Allows the media3 APIs that need an opt-in, such as the progressive media source and default
 * data source factories, without a lint error.
 */
@SuppressLint("UnsafeOptInUsageError")
public class EasyExoPlayerView extends FrameLayout implements Player.Listener {

    public final ExoPlayer player;
    public MediaSource mediaSource;
    /**
     * True after the current mediaSource has been set on the player and prepared; reset and a new
     * source clear it, so the next prepareSource prepares again.
     */
    public boolean prepared;
    /**
     * When true, reaching the end replays the source from position 0 instead of stopping.
     */
    public boolean loop;
    public final DataSource.Factory taskHelper;
    /**
     * Last path given to setVideoSource; passing the same non-empty path again skips building a
     * new source.
     */
    public String sourceUrl;
    public CompletionListener completionListener;
    public PlayerErrorListener errorListener;
    public PlayerStateListener playerStateListener;
    /**
     * Play-when-ready as read at the last ready state, not whether audio is actually moving;
     * setVideoSource resets the player only while this is true.
     */
    public boolean playing;

    public EasyExoPlayerView(Context context) {
        this(context, null);
    }

    public EasyExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inner view receives the same attributes and style, so player-view attributes set on
        // this view in XML apply to it.
        PlayerView playerView = new PlayerView(context, attrs, defStyleAttr);
        addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        player = new ExoPlayer.Builder(context).build();
        // Registering this view as the listener is what routes ended, ready, idle and error events
        // to the callbacks below.
        player.addListener(this);
        playerView.setPlayer(player);
        // Every source from createMediaSource shares this one data source factory.
        taskHelper = new DefaultDataSource.Factory(context);
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    // Builds a media item for the uri and wraps it in a media source
    public final MediaSource createMediaSource(Uri uri) {
        // A null uri gives an empty media item rather than a call to fromUri with null.
        MediaItem mediaItem = uri != null ? MediaItem.fromUri(uri) : MediaItem.EMPTY;
        return new ProgressiveMediaSource.Factory(taskHelper).createMediaSource(mediaItem);
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            // Since prepared is still true, prepareSource(true) only sets play-when-ready, and the
            // seek to 0 restarts the same source; the completion listener still fires on every
            // pass.
            if (loop) {
                prepareSource(true);
                player.seekTo(0L);
            }
            if (completionListener != null) {
                completionListener.onComplete();
            }
        } else if (playbackState == Player.STATE_READY) {
            // A player that is ready but paused reports false here, so listeners learn of a pause
            // as well as of play.
            playing = player.getPlayWhenReady();
            if (playerStateListener != null) {
                playerStateListener.onPlayingChanged(playing);
            }
        } else if (playbackState == Player.STATE_IDLE) {
            if (playerStateListener != null) {
                playerStateListener.onStopped();
            }
        }
    }

    public final void prepareSource(boolean playWhenReady) {
        if (!prepared) {
            // Replace the player's playlist with the current media source
            player.setMediaSource(mediaSource);
            player.prepare();
            prepared = true;
        }
        // Play-when-ready changes only when it differs, so calling prepareSource again with the
        // same flag does nothing.
        if (this.player.getPlayWhenReady() != playWhenReady) {
            this.player.setPlayWhenReady(playWhenReady);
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
        // mediaSource and sourceUrl are kept, so a later prepareSource sets and prepares the same
        // source again.
        player.stop();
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
        // A zero or negative speed or pitch is ignored, and the current parameters stay.
        if (speed > 0 && pitch > 0) {
            player.setPlaybackParameters(new PlaybackParameters(speed, pitch));
        }
    }

    public void setVideoSource(String path, boolean autoStart) {
        // Example: a second call with the same path goes straight to prepareSource, which changes
        // nothing if autoStart is unchanged; a new path builds a new source first.
        if (TextUtils.isEmpty(sourceUrl) || !sourceUrl.equals(path)) {
            sourceUrl = path;
            // A local path is turned into a uri through ActivityHelper.getUriForFile; if that
            // throws, the raw path is parsed as a uri instead.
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
            // The old media is stopped only if it was playing; prepared is cleared either way, so
            // prepareSource sets the new source.
            if (playing) {
                reset();
            }
            prepared = false;
        }
        prepareSource(autoStart);
    }

    public void setVolume(float volume) {
        // Volume is clamped to 0..1; the player ignores an unchanged value.
        player.setVolume(Math.max(0.0F, Math.min(1.0F, volume)));
    }

    /** Whether playback starts as soon as the player is ready. */
    public void setAutoPlay(boolean autoPlay) {
        // prepareSource compares against this flag, so a later call with the same value leaves it
        // as it is set here.
        player.setPlayWhenReady(autoPlay);
    }

    public void pausePlayback() {
        // Pausing keeps the source prepared, so prepareSource(true) resumes without preparing
        // again.
        player.pause();
    }
}
