/*
 * Shows a compact audio preview for one local file: playFile fills the title, size and extension
 * labels, then hands the path to a MediaPlayerControl that is created on the first load and reused
 * afterwards. Play button and slider stay disabled until the player reports back. The view is the
 * player's state, completion and error listener: onPlayingChanged re-enables the controls, sets
 * the slider range and starts a progress task on a main-looper Handler. onComplete rewinds and
 * clears that Handler, and onError schedules a bounded number of delayed retries. The player, url,
 * retryCount and audio focus request are shared state, reset for each new file and released on
 * detach.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview;

import util.TimeFormat;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;

import app.audio2.AudioFocusHandler;

import app.download2.AppExecutors;
import app.download2.FileUtils;

import app.ui.runnables.ViewDispatchTask;

import com.google.android.material.slider.Slider;

import java.io.File;

import media.player.BannerSeekListener;
import media.player.BannerUpdateTask;
import media.player.CompletionListener;
import media.player.MediaPlayerControl;
import media.player.PlayerErrorListener;
import media.player.PlayerStateListener;
import media.player.ProgressChangeListener;
import media.player.StateChangeListener;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class BannerAudioView extends FrameLayout implements PlayerStateListener, CompletionListener, View.OnClickListener, PlayerErrorListener {
    public static final int INITIAL_POSITION;
    public AudioFocusRequest audioFocusRequest;
    public AudioManager audioManager;
    public MediaPlayerControl player;
    public ImageView playButton;
    public TextView titleView;
    public TextView sizeView;
    public TextView typeView;
    public TextView positionView;
    public Slider progressSlider;
    public TextView durationView;
    /**
     * Repeating progress task; onPlayingChanged posts it while the player is playing, and clearing
     * the handler's messages stops it.
     */
    public final BannerUpdateTask progressUpdater;
    /**
     * Main-looper handler shared by the progress task and the error retries, so one
     * removeCallbacksAndMessages(null) cancels both.
     */
    public final Handler handler;
    /**
     * Decremented before the test in onError, so starting at 3 at most two retries are
     * scheduled for each file; a new file resets it.
     */
    public int retryCount = 3;
    public MediaPlayer.OnCompletionListener completionListener;
    /**
     * The label and slider range are only updated from this once it is above zero.
     */
    public int duration;
    /**
     * Path of the loaded file; playFile compares against it to tell a restart from a new load.
     */
    public String url;
    public AudioFocusHandler pendingTask;

    static {
        INITIAL_POSITION = 0;
    }

    public BannerAudioView(Context context) {
        this(context, null);
    }

    public BannerAudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        progressUpdater = new BannerUpdateTask(this, 0);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Children are only looked up here, so playFile and the click and slider listeners need
        // inflation to have finished first.
        inflate(getContext(), R.layout.header_banner_audio, this);

        playButton = findViewById(R.id.img_play);
        titleView = findViewById(R.id.tv_title);
        durationView = findViewById(R.id.tv_duration);
        sizeView = findViewById(R.id.tv_size);
        typeView = findViewById(R.id.tv_type);
        positionView = findViewById(R.id.tv_position);
        progressSlider = findViewById(R.id.slider);

        playButton.setOnClickListener(this);
        progressSlider.addOnSliderTouchListener(new BannerSeekListener(this));
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public void setSpeed(float speed) {
        if (player != null) {
            player.getClass();
        }
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
    }

    public void setOnStateChangedListener(StateChangeListener listener) {
    }

    public final void playFile(String file) {
        // A null path is ignored. A path equal to the current one restarts the loaded track from
        // zero instead of reloading it.
        if (file == null) {
            return;
        }
        if (file.equals(url)) {
            if (player != null) {
                player.seekTo(0L);
                playButton.setImageResource(R.drawable.baseline_pause_24);
            }
        } else if (audioManager != null) {
            File mediaFile = new File(file);
            if (mediaFile.exists()) {
                String name = mediaFile.getName();
                // Only the last extension is dropped from the title: "take.final.mp3" becomes
                // "take.final", and a name with no dot is shown whole.
                int lastIndexOf = name.lastIndexOf('.');
                titleView.setText(lastIndexOf >= 0 ? name.substring(0, lastIndexOf) : name);
                sizeView.setText(Formatter.formatFileSize(getContext(), mediaFile.length()));
                typeView.setText(FileUtils.getExtensionAfterDot(mediaFile.getName()));
                url = file;
                // Each new file gets a fresh retry budget.
                retryCount = 3;
                AppExecutors.MainThreadExecutor.execute(new BannerUpdateTask(this, 1));

                // The player is created once and reused for later files; it reports state,
                // completion and errors back to this view.
                if (player == null) {
                    player = new MediaPlayerControl();
                    player.stateListener = this;
                    player.setOnCompleteListener(this);
                    player.setOnErrorListener(this);
                }
                // Controls stay disabled until onPlayingChanged, so play and seek cannot be used
                // while the source is being set up.
                playButton.setEnabled(false);
                progressSlider.setEnabled(false);
                // A playing track is stopped before its source is swapped.
                if (player.isPlaying()) {
                    player.stop();
                }
                player.setSource(file);
                // Any focus request held for the previous file is given up before the new load.
                if (audioManager != null && audioFocusRequest != null) {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                    audioFocusRequest = null;
                }
                pendingTask = new AudioFocusHandler(this, 1);
                AppExecutors.MainThreadExecutor.execute(new BannerUpdateTask(this, 2));
            }
        }
    }

    public int getCurrentPosition() {
        // Returns 0 when no player exists, such as before the first load or after detach.
        if (player == null) {
            return 0;
        }
        return (int)player.getCurrentPosition();
    }

    public long getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.img_play && player != null) {
            if (player == null || !player.isPlaying()) {
                player.resume();
                playButton.setImageResource(R.drawable.baseline_pause_24);
            } else {
                player.pause();
                playButton.setImageResource(R.drawable.baseline_play_arrow_24);
            }
        }
    }

    @Override
    public final void onComplete() {
        if (player != null) {
            // Rewinds to the start without playing, so the next press of play begins from zero.
            player.pause();
            player.seekWhilePaused(0L);
        }
        // The slider range is only set by onPlayingChanged once a duration is known; before that,
        // the reset is skipped.
        if (progressSlider.getValueTo() > 0.0f) {
            progressSlider.setValue(0.0f);
        }
        playButton.setImageResource(R.drawable.baseline_play_arrow_24);

        MediaPlayer.OnCompletionListener completionListener = this.completionListener;
        if (completionListener != null) {
            // This view holds no MediaPlayer, so the listener receives null.
            completionListener.onCompletion(null);
        }

        // Stops the progress loop and drops any pending retry.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onError(PlaybackException exception) {
        if (exception != null) {
            exception.printStackTrace();
        }

        // With a budget of 3, errors one and two each post a ViewDispatchTask carrying the
        // exception 100 ms later; the third and later errors post nothing until a new file resets
        // the count.
        if (--retryCount > 0) {
            handler.postDelayed(new ViewDispatchTask(1, this, exception), 100);
        }
    }

    @Override
    public final void onPlayingChanged(boolean playing) {
        // Label and slider range follow the duration only when it is positive.
        if (duration > 0) {
            durationView.setText(TimeFormat.formatDuration(duration));
            progressSlider.setValueTo(duration);
        }
        // Undoes the disabling done in playFile.
        playButton.setEnabled(true);
        progressSlider.setEnabled(true);
        if (playing) {
            playButton.setImageResource(R.drawable.baseline_pause_24);
        }
        if (player != null && player.isPlaying()) {
            // Clearing before posting keeps a single progress loop even if this callback fires
            // repeatedly; it also drops any retry still waiting.
            handler.removeCallbacksAndMessages(null);
            handler.post(progressUpdater);
        }
    }

    @Override
    public final void onStopped() {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the progress loop and any retry, releases the player and gives up audio focus. The
        // next load creates a new player.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
            // Clearing url makes a later playFile with the same path take the full load branch,
            // because the restart branch needs a player.
            url = null;
        }
        if (audioManager != null && audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
            audioFocusRequest = null;
        }
        super.onDetachedFromWindow();
    }


    /** Loads another file into this preview (same as {@link #playFile}). */
    public void setAudioPath(String path) {
        playFile(path);
    }

    public void onPlayerError(PlaybackException error) {
        // Routes player errors into the same bounded retry as onError.
        onError(error);
    }
}
