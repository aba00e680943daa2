/*
 * Compound view that plays one audio item through a MediaPlayer, with a play/pause button, a seek
 * bar and elapsed/total time text. initViews creates the player and its listeners before it
 * inflates the layout. setData resets the controls, stores the item id and posts a task to the
 * main-thread executor. play and pause act only while prepared is true; play schedules the
 * progress task on the handler, and pause, setData and detach cancel it. Detaching releases the
 * player, builds a fresh one and parks the id so that attaching again reloads it with the stored
 * duration.
 */
package com.dorvirix.musiclib.view;

import audio.util.AppSdkCore;

import app.support.PollTask;

import app.download2.AppExecutors;

import app.player.listener.MediaCompletionListener;
import app.player.listener.MediaPreparedListener;
import app.player.listener.MusicBufferingUpdateListener;
import app.player.listener.MusicPlayerRunnable;
import app.player.listener.MusicSeekBarListener;
import app.player.listener.MusicSeekCompleteListener;
import app.player.listener.ViewClickListener;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.dorvirix.musiclib.R;

public class MusicPlayer extends LinearLayout {
    public static final int STATE_IDLE = 0;
    public ImageView playButton;
    public MediaPlayer mediaPlayer;
    public String dataId;
    public AppCompatSeekBar seekBar;
    public TextView timeText;
    /**
     * Total length given to setData; it is the seek bar maximum and the right-hand part of the
     * time text.
     */
    public int duration;
    /**
     * Cleared on every new item and on detach, so that play and pause leave a player with no ready
     * data alone.
     */
    public boolean prepared;
    public final Handler handler = new Handler();
    public final PollTask progressRunnable = new PollTask(this, 1);
    /**
     * Id saved on detach so that onAttachedToWindow can reload it; it is null again after each
     * attach.
     */
    private String detachedId;

    public MusicPlayer(Context context) {
        super(context);
        initViews();
    }

    public MusicPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MusicPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Static entry point to the private setTime.
     */
    public static void updateTime(MusicPlayer player, long time) {
        player.setTime(time);
    }

    private void setTime(long time) {
        // Elapsed and total time are formatted the same way and joined by a slash.
        String s = AppSdkCore.formatTime(time) + "/" + AppSdkCore.formatTime(duration);
        timeText.setText(s);
    }

    public final void pause() {
        // prepared is tested first, so isPlaying is never asked of a player that has no ready
        // data.
        if (prepared && mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_video_start);
            mediaPlayer.pause();
            handler.removeCallbacks(progressRunnable);
        }
    }

    public final void play() {
        if (!prepared || mediaPlayer.isPlaying()) {
            return;
        }
        playButton.setImageResource(R.drawable.ic_video_pause);
        mediaPlayer.start();
        // The first progress tick comes after half a second.
        handler.postDelayed(progressRunnable, 500L);
    }

    public final void initViews() {
        // createPlayer runs before the layout is inflated, so it must not touch any of the views.
        createPlayer();
        View.inflate(getContext(), R.layout.layout_music_player, this);
        playButton = findViewById(R.id.ic_play);
        seekBar = findViewById(R.id.seekBar);
        timeText = findViewById(R.id.tv_time);
        playButton.setOnClickListener(new ViewClickListener(this, 0));
        seekBar.setOnSeekBarChangeListener(new MusicSeekBarListener(this));
    }

    private void createPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this, 0));
        mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this, 0));
        mediaPlayer.setOnSeekCompleteListener(new MusicSeekCompleteListener(this));
        mediaPlayer.setOnBufferingUpdateListener(new MusicBufferingUpdateListener(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The item is reloaded only if no other id was set while the view was detached. The parked
        // id is cleared either way, so a later attach does not load it again.
        if (dataId == null && detachedId != null) {
            setData(detachedId, duration);
        }
        detachedId = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(progressRunnable);
        // A released MediaPlayer cannot be reused, so a new one with the same listeners replaces
        // it.
        mediaPlayer.release();
        createPlayer();
        prepared = false;
        playButton.setImageResource(R.drawable.ic_video_start);
        // dataId is moved aside and cleared; otherwise setData on reattach would see the same id
        // and return without loading.
        detachedId = dataId;
        dataId = null;
        super.onDetachedFromWindow();
    }

    public void setData(String str, int dur) {
        // Null, empty or already loaded ids are ignored, so calling setData twice with the same id
        // resets the controls only once.
        if (str == null || str.equals(this.dataId) || TextUtils.isEmpty(str)) {
            return;
        }
        prepared = false;
        // Stores duration and uses it as the seek bar maximum in one step.
        seekBar.setMax(duration = dur);
        seekBar.setProgress(0);
        timeText.setText("");
        dataId = str;
        AppExecutors.mainThreadExecutor.execute(new MusicPlayerRunnable(this, 1));
        playButton.setImageResource(R.drawable.ic_video_start);
        // Stops progress ticks left over from the previous item.
        handler.removeCallbacks(progressRunnable);
    }
}
