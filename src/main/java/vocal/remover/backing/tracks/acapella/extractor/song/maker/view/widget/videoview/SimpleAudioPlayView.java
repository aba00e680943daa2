/*
 * Plays one audio file at a time behind a single play/pause button. On its first call, setSource
 * picks a backend: MediaPlayerControl for the system player or for .flac, .aac and .mp3 paths, and
 * ExoPlayerControl otherwise. It then registers this view for the backend's state, completion and
 * error callbacks, starts playback and takes audio focus. Those callbacks drive the button icon, a
 * 50 ms polling timer, the host window's keep-screen-on flag and a LoudnessEnhancer on the
 * player's audio session, which lifts volumes above 1. Call release when done: it drops the focus,
 * listeners, player, timer and enhancer, and the timer cannot be scheduled again after that.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview;

import helper.ActivityHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.common.PlaybackException;

import app.dialogs.ActionHandler;
import effects.LoudnessStatusCallback;
import app.ui.runnables.ViewDispatchTask;
import app.download2.AppExecutors;
import app.pitch.ProgressTicker;
import app.ui.listener.ComponentHolder;

import java.util.Timer;

import media.player.AudioFocusListener;
import media.player.CompletionListener;
import media.player.ExoPlayerControl;
import media.player.MediaPlayerControl;
import media.player.MenuUpdateListener;
import media.player.PlayerErrorListener;
import media.player.PlayerStateListener;
import media.player.PollingTask;
import media.player.ProgressListener2;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.AudioPreviewActivity;

public class SimpleAudioPlayView extends FrameLayout implements PlayerStateListener, CompletionListener, View.OnClickListener, PlayerErrorListener {
    /**
     * Runs pollingTask every 50 ms from the first playing change on; cancelled in release.
     */
    public final Timer timer;
    /**
     * Guards the single schedule call, since a TimerTask can be scheduled only once.
     */
    public boolean timerScheduled;
    /**
     * Created by the first setSource and reused for every later source.
     */
    public ActivityHelper player;
    public final Context context;

    public ImageView playButton;

    /**
     * Set by the first onPlayingChanged; until then, taps on the button are ignored and
     * getProgress returns 0.
     */
    public boolean prepared;
    /**
     * Reset to 3 by setSource; onError decrements before it checks, so three errors give two
     * delayed retries.
     */
    public int retryCount = 3;
    public AudioFocusRequest audioFocusRequest;
    public AudioFocusListener focusListener;
    public MenuUpdateListener stateListener;
    public final AudioManager audioManager;
    /**
     * True by default, in which case onComplete rewinds to startTimeMs rather than to 0.
     */
    public boolean saveMode;
    public MediaPlayer.OnCompletionListener completionListener;
    public long endTimeMs;
    public long startTimeMs;
    public ProgressListener2 progressListener;
    public LoudnessEnhancer loudnessEnhancer;
    public int durationMs;
    /**
     * Last value given to setVolume; applyGain turns it into an enhancer gain.
     */
    public       float            volume              = 1.0f;
    public       int              fadeInMs            = DEFAULT_VALUE;
    public       int              fadeOutMs           = DEFAULT_VALUE;
    public final PollingTask      pollingTask         = new PollingTask(this, 0);
    /**
     * Retry tasks from onError are posted here and run on the main thread.
     */
    public final ActionHandler    handler             = new ActionHandler(this, Looper.getMainLooper(), 8);
    /**
     * -1 when the layout sets no tint, which leaves the button untinted.
     */
    public final int    tintRes;
    public       boolean mustUseSystemPlayer;
    public       String source;
    public       boolean ready;
    public static final int DEFAULT_VALUE = 0;

    public SimpleAudioPlayView(Context context) {
        this(context, null);
    }

    public SimpleAudioPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleAudioPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        timer = new Timer();
        saveMode = true;
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleAudioPlayer);
        // Reads the first attribute of the SimpleAudioPlayer styleable, or -1 when it is absent.
        tintRes = a.getResourceId(0, -1);
        a.recycle();
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is inflated without a parent and then added, so its root's XML layout
        // parameters are not used and addView's defaults apply.
        View rootView = layoutInflater.inflate(R.layout.simple_audio_play_view, null);
        playButton = rootView.findViewById(R.id.play_button);
        if (tintRes != -1) {
            Context context = getContext();
            playButton.setImageTintList(context.getColorStateList(tintRes));
        }
        playButton.setClickable(false);
        playButton.setOnClickListener(this);
        addView(rootView);
    }

    public void setEndTime(long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    /**
     * Converts the stored volume ratio to millibels as 2000 × log10(volume): 2.0 gives round(2000
     * × 0.301) = 602, 1.0 gives 0 and 0.5 gives −602, while zero or less sets 0. Nothing happens
     * when toTarget is false.
     */
    public static void applyGain(SimpleAudioPlayView audioPlayer, boolean toTarget) {
        if (toTarget) {
            if (audioPlayer.volume <= 0) {
                audioPlayer.setTargetGain(0);
            } else {
                double num = Math.log10(audioPlayer.volume);
                int targetGain = (int) Math.round(2000 * num);
                audioPlayer.setTargetGain(targetGain);
            }
        }
    }

    @Override
    public final void onError(PlaybackException error) {
        // Example: starting from 3, the first error leaves 2 and posts a retry, the second leaves
        // 1 and posts one, and the third leaves 0 and posts none.
        retryCount--;
        if (retryCount > 0) {
            ViewDispatchTask playbackFailedEvent = new ViewDispatchTask(3, this, error);
            // The error is wrapped in a ViewDispatchTask and run on the main looper after 100 ms.
            handler.postDelayed(playbackFailedEvent, 100);
        }
    }

    @Override
    public final void onPlayingChanged(boolean isPlaying) {
        playButton.setClickable(true);
        // Only the pause icon is set here; a false argument leaves the icon as it was.
        if (isPlaying) {
            playButton.setImageResource(R.drawable.ic_pause_circle);
        }
        if (!timerScheduled) {
            timer.schedule(pollingTask, 0, 50);
            timerScheduled = true;
        }
        prepared = true;
        // Checks the backend's own playing state, not the argument. stateListener must be a
        // ComponentHolder whose delegate is an AudioPreviewActivity, or the cast throws.
        if (player.isPlaying()) {
            if (stateListener != null) {
                Window window = ((AudioPreviewActivity) ((ComponentHolder) stateListener).delegate).getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
        // Built once on the player's audio session. If creation fails, the field stays null, gain
        // calls do nothing, and the next playing change tries again.
        if (loudnessEnhancer == null) {
            try {
                int audioSessionId = getAudioSessionId();
                loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
                loudnessEnhancer.setEnabled(true);
                loudnessEnhancer.setEnableStatusListener(new LoudnessStatusCallback(this, 1));
            } catch (Exception ignored) {
                loudnessEnhancer = null;
            }
        }
    }

    @Override
    public final void onStopped() {
        if (stateListener != null) {
            Window window = ((AudioPreviewActivity) ((ComponentHolder) stateListener).delegate).getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Applies only while the enhancer is enabled; any failure drops the enhancer, so later calls
     * skip it.
     */
    private void setTargetGain(int targetGain) {
        if (loudnessEnhancer != null) {
            try {
                if (loudnessEnhancer.getEnabled()) {
                    loudnessEnhancer.setTargetGain(targetGain);
                }
            } catch (Exception e) {
                loudnessEnhancer = null;
            }
        }
    }

    /**
     * Listeners are cleared first, so the host gets no further progress, completion or state
     * callbacks from this view.
     */
    public final void release() {
        if (audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
            audioFocusRequest = null;
        }
        setOnProgressChangeListener(null);
        setOnCompletionListener(null);
        setOnStateChangedListener(null);
        if (player != null) {
            player.release();
        }
        timer.cancel();
        if (loudnessEnhancer != null) {
            try {
                loudnessEnhancer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loudnessEnhancer = null;
        }
    }

    public final void seek(long positionMs, boolean autoStart) {
        if (player == null) return;
        // Negative positions clamp to 0. With autoStart the player seeks and shows the pause icon;
        // without it, the player seeks while paused, shows the play icon and stays paused.
        if (positionMs < 0) positionMs = 0;
        if (autoStart) {
            player.seekTo(positionMs);
            playButton.setImageResource(R.drawable.ic_pause_circle);
        } else {
            player.seekWhilePaused(positionMs);
            playButton.setImageResource(R.drawable.ic_play_circle);
            player.pause();
        }
    }

    public final void setSource(String path, long sourceDurationMs) {
        // A new source clears the start and end times and restores the full three retries.
        endTimeMs = 0;
        startTimeMs = 0;
        retryCount = 3;
        source = path;
        // A duration of 0 posts a ProgressTicker to the main thread instead of storing a value.
        if (sourceDurationMs == 0) {
            AppExecutors.mainThread.execute(new ProgressTicker(this, 7));
        } else {
            durationMs = (int) sourceDurationMs;
        }
        if (player == null) {
            // The path must be non-null here, since it is lowercased. Example: a first source
            // "a.mp3" picks MediaPlayerControl, and a later "b.wav" still uses it.
            String lowerCase = source.toLowerCase();
            if (mustUseSystemPlayer || lowerCase.endsWith(".flac") || lowerCase.endsWith(".aac") || lowerCase.endsWith(".mp3")) {
                player = new MediaPlayerControl();
            } else {
                player = new ExoPlayerControl(findViewById(R.id.player_view));
            }
            player.setPlayerStateListener(this);
            player.setCompletionListener(this);
            player.setErrorListener(this);
        }
        // Stops whatever is playing before the new path is set and restarted.
        if (player.isPlaying()) {
            player.stop();
        }
        player.setSource(path);
        player.restart();
        // The previous focus request is abandoned first, so at most one is held.
        if (audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
            audioFocusRequest = null;
        }
        focusListener = new AudioFocusListener();
        AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
        builder.setOnAudioFocusChangeListener(focusListener); 
        AudioFocusRequest audioFocus = builder.build();
        audioManager.requestAudioFocus(audioFocus);
        audioFocusRequest = audioFocus;
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    public long getDuration() {
        return durationMs;
    }

    public int getProgress() {
        if (!prepared) return 0;
        // Example: a durationMs of 200000 gives a step of 2000, so position 50000 returns 25, a
        // percentage.
        int step = durationMs / 100;
        // Durations under 100 ms would divide by zero
        if (step == 0) return 0;
        return (int) (player.getCurrentPosition() / step);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_button) {
            // Taps before the player is prepared do nothing.
            if (prepared) {
                if (player.isPlaying()) {
                    player.pause();
                    playButton.setImageResource(R.drawable.ic_play_circle);
                } else {
                    player.resume();
                    playButton.setImageResource(R.drawable.ic_pause_circle);
                }
            }
        }
    }

    @Override
    public final void onComplete() {
        long startPosition = 0;
        // In save mode the rewind target is startTimeMs, and the progress listener is told that
        // position; otherwise both use 0.
        if (saveMode) {
            startPosition = startTimeMs;
            seek(startPosition, false);
        } else {
            seek(0, false);
        }
        if (stateListener != null) {
            // Playback has ended, so the keep-screen-on flag set while playing is cleared.
            Window window = ((AudioPreviewActivity) ((ComponentHolder) stateListener).delegate).getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        if (completionListener != null) {
            // The completion listener receives null, not a MediaPlayer.
            completionListener.onCompletion(null);
        }
        if (progressListener != null) {
            progressListener.onProgress(startPosition);
        }
    }

    public void setFadeInMs(int fadeInMs) {
        this.fadeInMs = fadeInMs;
    }

    public void setFadeOutMs(int fadeOutMs) {
        this.fadeOutMs = fadeOutMs;
    }

    /**
     * Read only when setSource creates the player, so it must be set before the first source.
     */
    public void setMustSystemPlayer(boolean mustSystemPlayer) {
        this.mustUseSystemPlayer = mustSystemPlayer;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnProgressChangeListener(ProgressListener2 progressListener) {
        this.progressListener = progressListener;
    }

    public void setOnStateChangedListener(MenuUpdateListener listener) {
        this.stateListener = listener;
    }

    public void setSaveMode(boolean saveMode) {
        this.saveMode = saveMode;
    }

    public void setSpeed(float speed) {
        // Needs a player, so setSource must have run first.
        player.setSpeed(speed);
    }

    public void setSpeedAndPitch(float speed, float pitch) {
        player.setSpeedAndPitch(speed, pitch);
    }

    public void setStartTime(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        // Above 1, the player stays at full volume and the excess goes to the enhancer, so 2.0
        // gives a gain of 602. A value such as 1.0001 rounds to a gain of 0 and changes neither.
        // At 1 or below, the enhancer gain goes back to 0 and the player takes the value.
        if (volume > 1.0f) {
            double value = (volume <= 0) ? 0 : Math.log10(volume);
            int gain = (int) Math.round(2000 * value);
            if (gain > 0) {
                player.setVolume(1.0f);
                setTargetGain(gain);
            }
        } else {
            setTargetGain(0);
            player.setVolume(volume);
        }
    }

    /** Set by the host screen when it paused playback itself, so it can resume it later. */
    public boolean pausedByHost;
    /** An audio effect the host attached to this player's audio session. */
    public android.media.audiofx.AudioEffect audioEffect;

    /** Same as {@link #setSource}: the file to play and its duration (0 = look it up). */
    public void load(String path, long durationMs) {
        setSource(path, durationMs);
    }

    public void seekTo(long positionMs, boolean autoStart) {
        seek(positionMs, autoStart);
    }

    public void seekTo(int positionMs, boolean autoStart) {
        // The int position widens to long; both overloads go through seek.
        seek(positionMs, autoStart);
    }

    public void onPlayerError(PlaybackException error) {
        // Shares onError's retry count.
        onError(error);
    }

    /** Set by the host screen when the user paused playback (so it is not resumed on return). */
    public boolean pausedByUser;

    /** Playback position a freshly loaded source starts from. */
    public static final int INITIAL_POSITION = 0;
}
