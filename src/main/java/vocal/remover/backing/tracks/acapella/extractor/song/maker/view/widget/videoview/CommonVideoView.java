/*
 * Hosts a player with an overlay controller: play/pause, replay, rotation, a seek bar in duration
 * units and horizontal swipe seeking over the video area. onFinishInflate must run before playUrl,
 * because playUrl and the listeners use the views it looks up. On the first playUrl, the file
 * extension picks a MediaPlayerControl or ExoPlayerControl backend, and the view registers itself
 * for that backend's state, completion and error callbacks. onPlayingChanged re-enables the
 * controls, runs a progress task on a main-looper Handler and reports onStart. onStopped and
 * onComplete report onPause and onStop to a PlaybackLifecycle listener. Errors are retried a
 * bounded number of times.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview;

import util.TimeFormat;

import helper.ActivityHelper;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;

import app.audio2.AudioFocusHandler;

import app.download2.AppExecutors;

import app.ui.runnables.ViewDispatchTask;

import media.player.CompletionListener;
import media.player.ExoPlayerControl;
import media.player.MediaPlayerControl;
import media.player.PlaybackLifecycle;
import media.player.PlayerErrorListener;
import media.player.PlayerStateListener;
import media.player.ProgressListener;
import media.player.VideoUpdateTask;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class CommonVideoView extends FrameLayout implements PlayerStateListener, CompletionListener, View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayerErrorListener {
    public static final int INITIAL_SEEK;
    /**
     * Backend created by playUrl; apart from playUrl, the methods that use it do not check for
     * null, so playUrl must run first.
     */
    public ActivityHelper player;
    /**
     * Toggled by taps on the touch area; controlsVisible tracks its visibility.
     */
    public final View anchorView;
    public LinearLayout playLayout;
    public LinearLayout rotateLayout;
    public LinearLayout bottomBarLayout;
    public LinearLayout seekInfoLayout;
    public ImageView seekIcon;
    public TextView seekTimeView;
    public View loadingView;
    public TextView progressTimeView;
    public TextView durationView;
    public SeekBar seekBar;
    public ImageView replayIcon;
    public ImageView playIcon;
    public ProgressBar progressBar;
    public final VideoUpdateTask progressUpdater;
    /**
     * Main-looper handler shared by the progress task and error retries, so clearing it cancels
     * both.
     */
    public final Handler handler;
    /**
     * Seek bar max and upper clamp for swipe seeking; playUrl sets it from its argument unless
     * that is 0.
     */
    public int duration;
    /**
     * Cached mm:ss duration text used after the slash in the swipe overlay.
     */
    public String durationText;
    public MediaPlayer.OnCompletionListener completionListener;
    public SeekBar.OnSeekBarChangeListener seekListener;
    public PlaybackLifecycle stateListener;
    public AudioFocusRequest audioFocusRequest;
    public AudioFocusHandler pendingTask;
    public FrameLayout touchArea;
    public AudioManager audioManager;
    public String url;
    /**
     * Same retry budget as onError uses: at most two delayed retries for each source; playUrl
     * resets it.
     */
    public int retryCount = 3;
    /**
     * Starts true and flips on each tap of the touch area outside simple mode; it also decides
     * whether releasing a swipe seek consumes the touch.
     */
    public boolean controlsVisible = true;
    public boolean simpleMode;
    public boolean pausedByUser;
    /**
     * Set by the first onPlayingChanged; getProgress returns 0 until then.
     */
    public boolean prepared;
    /**
     * Swipe target, or -1 when no swipe seek is pending.
     */
    public int pendingSeek;
    /**
     * Last requested seek position, or -1; onPlayingChanged clears it once playback is within 500
     * ms of it.
     */
    public long seekTarget;
    public float touchX;
    /**
     * Running swipe position, seeded from the player on touch down.
     */
    public int seekPosition;
    /**
     * Each swipe move shifts the position by this amount.
     */
    public final int SEEK_STEP_MS = 1000;
    public final Context context;

    static {
        INITIAL_SEEK = 0;
    }

    public CommonVideoView(Context context) {
        this(context, null);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // -1 marks both seek fields as empty.
        pendingSeek = -1;
        seekTarget = -1;
        // Forces left-to-right layout so the controller is not mirrored in right-to-left locales.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        this.context = context;
        anchorView = new View(context);
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        progressUpdater = new VideoUpdateTask(this, 0);
    }

    public static int[] splitTime(int timeMs) {
        // Minutes are not wrapped into hours: 125500 gives [2, 5] ("02:05"), and 3725000 gives
        // [62, 5].
        int totalSeconds = timeMs / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return new int[] {minutes, seconds};
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Inflated without a parent and then added with addView, so the root's own layout_*
        // attributes from the XML are not applied.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_player_controller, null);
        loadingView = rootView.findViewById(R.id.loading);
        touchArea = rootView.findViewById(R.id.full_container);
        playLayout = rootView.findViewById(R.id.ll_play);
        rotateLayout = rootView.findViewById(R.id.ll_rotate);
        bottomBarLayout = rootView.findViewById(R.id.bottom_bar);
        seekInfoLayout = rootView.findViewById(R.id.ll_progress);
        seekIcon = rootView.findViewById(R.id.iv_progress);
        seekTimeView = rootView.findViewById(R.id.tv_progress);
        progressTimeView = rootView.findViewById(R.id.tv_current_position);
        durationView = rootView.findViewById(R.id.tv_duration);
        seekBar = rootView.findViewById(R.id.ep_bottom_progress);
        replayIcon = rootView.findViewById(R.id.iv_replay);
        // Hidden until a pause or completion shows it.
        replayIcon.setVisibility(View.GONE);
        playIcon = rootView.findViewById(R.id.iv_play);
        progressBar = rootView.findViewById(R.id.pb_buffering);
        playLayout.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        playLayout.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        replayIcon.setOnClickListener(this);
        // The touch area gets both listeners; onTouch returns false except when a swipe seek is
        // released, so ordinary taps still reach onClick.
        touchArea.setOnTouchListener(this);
        touchArea.setOnClickListener(this);
        addView(rootView);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVolume(float volume) {
        // Delegates to the backend, which playUrl must have created.
        player.setVolume(volume);
    }

    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    public void setSpeedAndPitch(float speed, float pitch) {
        player.setSpeedAndPitch(speed, pitch);
    }

    public void setOnProgressChangeListener(ProgressListener listener) {
    }

    public void setOnStateChangedListener(PlaybackLifecycle listener) {
        stateListener = listener;
    }

    public void setSimpleMode(boolean simple) {
        // Only enabling hides the bottom bar; passing false leaves its visibility unchanged. In
        // simple mode, taps on the touch area go to performClick instead of toggling controls.
        simpleMode = simple;
        if (simple) {
            bottomBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    public final void playUrl(String file, long duration) {
        // Nothing is loaded without an AudioManager; otherwise url and the retry budget are reset
        // for the new source.
        if (audioManager == null) {
            return;
        }
        url = file;
        retryCount = 3;
        // A duration of 0 hands off to the mode-1 update task; any other value is stored as is,
        // narrowed to int.
        if (duration == 0) {
            AppExecutors.MainThreadExecutor.execute(new VideoUpdateTask(this, 1));
        } else {
            this.duration = (int)duration;
        }
        if (player == null) {
            // The backend is chosen once, from the first url: .flac, .aac and .mp3 in any case use
            // MediaPlayerControl, and anything else uses ExoPlayerControl rendering into the
            // player_view child. Later urls reuse that backend whatever their extension.
            String lowerUrl = url.toLowerCase();
            if (!lowerUrl.endsWith(".flac") && !lowerUrl.endsWith(".aac") && !lowerUrl.endsWith(".mp3")) {
                EasyExoPlayerView videoView = findViewById(R.id.player_view);
                player = new ExoPlayerControl(videoView);
            } else {
                player = new MediaPlayerControl();
            }
            player.setStateListener(this);
            player.setOnCompleteListener(this);
            player.setOnErrorListener(this);
        }
        // The loading indicator is shown only for network paths.
        if (TimeFormat.isNetworkPath(file)) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Play and seek stay disabled until onPlayingChanged re-enables them.
        playLayout.setEnabled(false);
        seekBar.setEnabled(false);
        if (player.isPlaying()) {
            player.stop();
        }
        player.setSource(file);
        // Any focus request from the previous source is given up before the new load.
        if (audioManager != null && audioFocusRequest != null) {
            audioManager.abandonAudioFocusRequest(audioFocusRequest);
            audioFocusRequest = null;
        }
        pendingTask = new AudioFocusHandler(this, 2);
        AppExecutors.MainThreadExecutor.execute(new VideoUpdateTask(this, 2));
    }

    public int getCurrentPosition() {
        return (int)player.getCurrentPosition();
    }

    public long getDuration() {
        return duration;
    }

    public int getProgress() {
        if (prepared) {
            // Converts bar progress to a percentage: duration 200000 and progress 50000 give 50000
            // / 2000 = 25.
            return seekBar.getProgress() / (duration / 100);
        }
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public final void updateTimeText() {
        if (duration > 0) {
            int[] time = splitTime(duration);
            durationView.setText(String.format("%02d:%02d", time[0], time[1]));
            durationText = String.format("%02d:%02d", time[0], time[1]);
            // Bar max equals the duration, so bar progress is in the same unit as player
            // positions.
            seekBar.setMax(duration);
        }
    }

    public final void seekTo(long position, boolean resume) {
        // Records the target for the drift check in onPlayingChanged; resume true uses
        // player.seekTo and shows the pause icon, and false moves the position while staying
        // paused.
        seekTarget = position;
        if (resume) {
            player.seekTo(position);
            playIcon.setImageResource(R.drawable.ic_pause_33);
        } else {
            player.seekWhilePaused(position);
        }
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekListener = listener;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_play:
                // Pausing shows the replay icon and resuming hides it again.
                if (player.isPlaying()) {
                    player.pause();
                    playIcon.setImageResource(R.drawable.ic_play_33);
                    replayIcon.setVisibility(View.VISIBLE);
                } else {
                    player.resume();
                    playIcon.setImageResource(R.drawable.ic_pause_33);
                    replayIcon.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.full_container:
                if (simpleMode) {
                    performClick();
                } else {
                    // Outside simple mode, a tap toggles anchorView and the flag that onTouch
                    // reads.
                    if (controlsVisible) {
                        anchorView.setVisibility(View.GONE);
                    } else {
                        anchorView.setVisibility(View.VISIBLE);
                    }
                    controlsVisible = !controlsVisible;
                }
                break;
            case R.id.ll_rotate:
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == 1) { // Configuration.ORIENTATION_PORTRAIT
                    ((Activity)context).setRequestedOrientation(0); // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else if (orientation == 2) { // Configuration.ORIENTATION_LANDSCAPE
                    ((Activity)context).setRequestedOrientation(1); // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                break;
            case R.id.iv_replay:
                // Replays through the backend and switches the icons to the playing state.
                player.replay();
                replayIcon.setVisibility(View.INVISIBLE);
                playIcon.setImageResource(R.drawable.ic_pause_33);
                break;
        }
    }

    public final void pauseByUser() {
        player.pause();
        pausedByUser = true;
    }

    @Override
    public final void onComplete() {
        // Rewinds while paused and shows the replay icon; the state listener gets onStop before
        // the completion listener, and then the progress loop and any retry are cleared.
        player.pause();
        player.seekWhilePaused(0L);
        seekBar.setProgress(0);
        playIcon.setImageResource(R.drawable.ic_play_33);
        replayIcon.setVisibility(View.VISIBLE);

        PlaybackLifecycle listener = stateListener;
        if (listener != null) {
            listener.onStop();
        }

        MediaPlayer.OnCompletionListener compListener = completionListener;
        if (compListener != null) {
            // This view holds no MediaPlayer, so the listener receives null.
            compListener.onCompletion(null);
        }

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onError(PlaybackException error) {
        if (error != null) {
            error.printStackTrace();
        }
        // With a budget of 3, errors one and two each post a ViewDispatchTask carrying the error
        // 100 ms later; the third and later post nothing until playUrl resets the count.
        if (--retryCount > 0) {
            handler.postDelayed(new ViewDispatchTask(2, this, error), 100);
        }
    }

    @Override
    public final void onPlayingChanged(boolean playing) {
        // Refreshes the duration text and bar max on every state change, then re-enables the
        // controls that playUrl disabled.
        updateTimeText();
        progressBar.setVisibility(View.GONE);
        playLayout.setEnabled(true);
        seekBar.setEnabled(true);
        if (playing) {
            playIcon.setImageResource(R.drawable.ic_pause_33);
        }
        prepared = true;
        if (player.isPlaying()) {
            // Clearing before posting keeps a single progress loop and also drops any pending
            // retry.
            handler.removeCallbacksAndMessages(null);
            handler.post(progressUpdater);
            PlaybackLifecycle listener = stateListener;
            if (listener != null) {
                listener.onStart();
            }
            long pos = player.getCurrentPosition();
            // A pending seek is dropped once the position is within 500 ms of it: target 30000 at
            // 29700 clears it, but at 29000 it stays.
            if (seekTarget != -1 && Math.abs(seekTarget - pos) < 500) {
                seekTarget = -1;
            }
        }
    }

    @Override
    public final void onStopped() {
        // The handler is cleared and onPause reported only when a state listener is set.
        if (stateListener != null) {
            handler.removeCallbacksAndMessages(null);
            stateListener.onPause();
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Bar progress is in duration units, so it formats directly as mm:ss before being
        // forwarded to the external listener.
        int[] time = splitTime(progress);
        progressTimeView.setText(String.format("%02d:%02d", time[0], time[1]));
        SeekBar.OnSeekBarChangeListener listener = seekListener;
        if (listener != null) {
            listener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Playback pauses while the bar is dragged.
        player.pause();
        SeekBar.OnSeekBarChangeListener listener = seekListener;
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // On release, seeks to the bar's value and shows the playing state, as seekTo(long, true)
        // does.
        seekTarget = this.seekBar.getProgress();
        player.seekTo(seekTarget);
        replayIcon.setVisibility(View.INVISIBLE);
        playIcon.setImageResource(R.drawable.ic_pause_33);
        SeekBar.OnSeekBarChangeListener listener = seekListener;
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }

    // Horizontal swipes over the video step the position; the seek is applied on release.
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Swipes are only tracked while playing. The start point and current position are
                // captured here, and returning false lets the touch continue to click handling.
                if (!player.isPlaying()) {
                    return false;
                }
                touchX = event.getRawX();
                Log.d("FilmDetailActivity", "downX" + touchX);
                seekPosition = (int)player.getCurrentPosition();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!player.isPlaying()) {
                    return false;
                }
                float curX = event.getRawX();
                float deltaX = curX - touchX;
                // Each move over 1 px steps exactly one SEEK_STEP_MS whatever the distance,
                // clamped to [0, duration]: from 5000, three rightward moves give 8000, and
                // leftward moves from 1500 stop at 0.
                if (Math.abs(deltaX) > 1.0f) {
                    if (seekInfoLayout.getVisibility() != View.VISIBLE) {
                        seekInfoLayout.setVisibility(View.VISIBLE);
                    }
                    // Resets the reference so the next move is measured from here.
                    touchX = curX;
                    Log.d("FilmDetailActivity", "deltaX" + deltaX);
                    if (deltaX > 1.0f) {
                        seekPosition += SEEK_STEP_MS;
                        if (seekPosition > duration) {
                            seekPosition = duration;
                        }
                        pendingSeek = seekPosition;
                        seekIcon.setImageResource(R.drawable.ic_forward_33);
                        int[] time = splitTime(seekPosition);
                        // The overlay reads position/duration, such as "01:05/03:20".
                        seekTimeView.setText(String.format("%02d:%02d/%s", time[0], time[1], durationText));
                    } else if (deltaX < -1.0f) {
                        seekPosition -= SEEK_STEP_MS;
                        if (seekPosition < 0) {
                            seekPosition = 0;
                        }
                        pendingSeek = seekPosition;
                        seekIcon.setImageResource(R.drawable.ic_backward_33);
                        int[] time = splitTime(seekPosition);
                        seekTimeView.setText(String.format("%02d:%02d/%s", time[0], time[1], durationText));
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
                // Release applies the pending swipe seek and hides the overlay; returning true
                // while controls are visible consumes the release, so the swipe is not also
                // treated as a tap that toggles them.
                if (pendingSeek != -1) {
                    seekTarget = pendingSeek;
                    player.seekTo(seekTarget);
                    seekInfoLayout.setVisibility(View.GONE);
                    pendingSeek = -1;
                    if (controlsVisible) {
                        return true;
                    }
                    return false;
                }
                return false;
            default:
                return false;
        }
    }

    public void setFullScreen() {
        // Fills the parent in both directions and lets the backend re-measure its output.
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        player.refreshLayout();
    }

    public void setNormalScreen() {
        // Full width and 400 px tall, after which the backend re-measures.
        setLayoutParams(new LinearLayout.LayoutParams(-1, 400));
        player.refreshLayout();
    }


    public void onPlayerError(PlaybackException error) {
        // Routes player errors into the same bounded retry as onError.
        onError(error);
    }
}
