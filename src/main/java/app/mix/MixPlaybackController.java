/*
 * Plays a mix on eight MixPlayer channels, each holding an ordered list of WaveSegment clips and
 * one MediaPlayer. The position is wall-clock time since startTime minus offset, frozen at
 * pausedAt while paused. For each channel, seekTo finds the clip that should sound and computes
 * its source position and fade volume. It then either adjusts the already loaded player or loads
 * the clip asynchronously, and MediaPreparedListener finishes the seek once the player is ready.
 * pause stops all channels and the tick task.
 */
package app.mix;

import android.media.MediaPlayer;
import android.text.TextUtils;

import app.ads2.HashCombiner;
import app.download2.TaskEventListener;
import app.support.PollTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixSeekGroupView;

public final class MixPlaybackController implements TaskEventListener {
    /**
     * Runs tickRunnable on the main thread; pause removes it.
     */
    public final android.os.Handler handler;
    public final PollTask tickRunnable;
    public MixSeekGroupView seekView;
    public MixSeekGroupView secondSeekView;

    /**
     * The constructor fixes this at eight channels, and seekTo walks every one.
     */
    public final ArrayList players;
    /**
     * Starts true, so pause does nothing until playback has begun.
     */
    public boolean paused;

    public boolean seekPending;
    public long lastSeekPosition;
    public long pausedAt;
    public long lastTickTime;
    public long offset;
    public long startTime;
    /** State the mix view keeps on the controller. */
    public final PollTask pollTask;
    public MixSeekGroupView callback;
    public long totalDuration;
    public boolean seeking;
    public long lastPosition;
    public boolean isStarted;
    public long seekOffset;

    public MixPlaybackController() {
        this.tickRunnable = new PollTask(this, 29);
        this.pollTask = this.tickRunnable;
        this.handler = new android.os.Handler(android.os.Looper.getMainLooper());
        this.paused = true;
        this.players = new ArrayList();

        for (int i = 0; i < 8; i++) {
            this.players.add(new MixPlayer(this));
        }
    }

    @Override
    public final void onEvent(int what, Object payload, int arg1, int arg2) {
    }

    public final void pause() {
        if (this.paused) {
            return;
        }
        // Each channel pauses only if it is prepared and playing; unprepared players are left
        // alone.
        Iterator it = this.players.iterator();
        while (it.hasNext()) {
            ((MixPlayer) it.next()).pausePlayback();
        }
        this.paused = true;
        this.handler.removeCallbacks(this.tickRunnable);
        // pausedAt freezes getPosition until startTime is moved again.
        this.pausedAt = System.currentTimeMillis();
        MixSeekGroupView mixSeekGroupView = this.seekView;
        if (mixSeekGroupView != null) {
            mixSeekGroupView.playButton.setImageResource(2131231118);
        }
    }

    public final void reset() {
        pause();
        this.offset = 0L;
        // With startTime at pausedAt and offset 0, getPosition returns 0 while paused.
        this.startTime = this.pausedAt;
        this.isStarted = false;
        seekTo(0L, true);
    }

    public final long getPosition() {
        if (this.paused) {
            // Example: startTime 1000, offset 200 and pausedAt 5000 give a position of 3800 ms.
            return (this.pausedAt - this.startTime) - this.offset;
        }
        return (System.currentTimeMillis() - this.startTime) - this.offset;
    }

    public final void seekTo(long position, boolean force) {
        // Each channel is handled on its own; a channel with no clip left at this position is
        // paused.
        for (int index = 0; index < this.players.size(); index++) {
            MixPlayer mixPlayer = (MixPlayer) this.players.get(index);
            ArrayList clips = mixPlayer.clips;
            int clipIndex = 0;
            // Find the first clip that has not ended at this position
            while (true) {
                // Assumes clips are ordered by time: the first clip whose endMs lies past the
                // position is the one playing or next to play, and -1 means every clip has ended.
                if (clipIndex >= clips.size()) {
                    clipIndex = -1;
                    break;
                } else if (position < ((WaveSegment) clips.get(clipIndex)).endMs) {
                    break;
                } else {
                    clipIndex++;
                }
            }
            if (clipIndex == -1) {
                mixPlayer.pausePlayback();
            } else {
                WaveSegment waveSegment = (WaveSegment) clips.get(clipIndex);
                int target = (int) position;
                // Until the position passes the clip's start plus its delay, the source position
                // stays at sourceStart. Example: startMs 2000, delay 500 and position 3000 give
                // elapsed 500, so playback is 500 ms into the source.
                int elapsed = (target - waveSegment.startMs) - waveSegment.delay;
                int sourcePosition;
                if (elapsed > 0) {
                    sourcePosition = elapsed + waveSegment.sourceStart;
                } else {
                    sourcePosition = waveSegment.sourceStart;
                }
                int played = sourcePosition - waveSegment.sourceStart;
                // Volume ramps up linearly over fadeInLength and down over fadeOutLength, and is
                // otherwise the segment's volume. Example: volume 1 and fadeInLength 1000 with 250
                // ms played give 0.25. Because played is never negative, a fadeInLength of 0 skips
                // the ramp instead of dividing by zero.
                int fadeIn = waveSegment.fadeInLength;
                float volume;
                if (played < fadeIn) {
                    volume = played * waveSegment.volume / fadeIn;
                } else {
                    int remaining = waveSegment.sourceEnd - played;
                    int fadeOut = waveSegment.fadeOutLength;
                    if (remaining < fadeOut) {
                        // The clamp keeps the volume from going below zero once remaining is
                        // negative.
                        volume = Math.max(remaining * waveSegment.volume / fadeOut, 0.0f);
                    } else {
                        volume = waveSegment.volume;
                    }
                }
                boolean play;
                // A channel plays only while the controller is running and the position is past
                // the clip's start; a clip not yet reached is loaded or held but stays silent.
                if (mixPlayer.controller.paused || sourcePosition <= waveSegment.sourceStart) {
                    play = false;
                } else {
                    play = true;
                }
                // The clip is already loaded on this channel, so only the seek, play state and
                // volume change.
                if (mixPlayer.currentClip == clipIndex) {
                    if (mixPlayer.prepared) {
                        MediaPlayer mediaPlayer = mixPlayer.mediaPlayer;
                        // Without force, a channel that is already playing keeps its own position;
                        // force makes it seek anyway.
                        if (force || !mediaPlayer.isPlaying()) {
                            if (sourcePosition > waveSegment.sourceStart && mixPlayer.prepared) {
                                mediaPlayer.seekTo(sourcePosition);
                                if (play) {
                                    mediaPlayer.start();
                                } else if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                            }
                        }
                        // At the clip's start the channel is paused and waits there until the
                        // position moves into the clip.
                        if (sourcePosition == waveSegment.sourceStart) {
                            mixPlayer.pausePlayback();
                        }
                        // Volume is applied on each call, so repeated seeks follow the fade curve.
                        mediaPlayer.setVolume(volume, volume);
                    }
                } else {
                    // currentClip is updated before the load, so later calls for this clip take
                    // the branch above, which does nothing until prepared becomes true.
                    mixPlayer.currentClip = clipIndex;
                    String path = waveSegment.path;
                    if (!TextUtils.isEmpty(path) && HashCombiner.isValidPath(path)) {
                        try {
                            // A playing player is stopped before reset, and prepared is cleared so
                            // the branch above skips the player while it loads.
                            if (mixPlayer.prepared && mixPlayer.mediaPlayer.isPlaying()) {
                                mixPlayer.mediaPlayer.stop();
                            }
                            mixPlayer.prepared = false;
                            MediaPlayer player = mixPlayer.mediaPlayer;
                            player.reset();
                            player.setDataSource(path);
                            // The volume, source position and play decision computed now are
                            // applied in onPrepared; prepareAsync returns at once.
                            player.setOnPreparedListener(new MediaPreparedListener(mixPlayer, volume, sourcePosition, play));
                            player.prepareAsync();
                        } catch (IOException e) {
                            // A failed setDataSource is only logged, and the channel stays
                            // unprepared.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
