/*
 * Drives several MediaPlayer tracks together as one player: transport calls (start, pause, seek,
 * speed, release) go to each prepared track, while position and playing state come from the single
 * track held in current. Channels are switched off by list index, and current moves to another
 * enabled track when its own is disabled. When a track's MediaPlayer completes and calls
 * onCompletion, the registered PlaybackController stops its progress ticks, rewinds to its window
 * start and reports a pause.
 */
package playback;

import app.audioplayer.PlaybackControl;
import app.ui.listener.PreviewListener;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import java.util.ArrayList;

import media.player.PlaybackLifecycle;

public final class MultiTrackPlayer implements PlaybackControl, MediaPlayer.OnCompletionListener {
    /**
     * Track whose MediaPlayer answers getCurrentPosition and isPlaying; it must be set before
     * position queries or enabling a channel.
     */
    public TrackPlayer current;
    public PlaybackController controller;
    /**
     * Raw list cast to ArrayList<TrackPlayer> wherever it is iterated; channel numbers index into
     * it.
     */
    public ArrayList tracks;
    public PreviewListener readyListener;

    @Override
    public final void setSpeed(float speed){
        for(TrackPlayer player : (ArrayList<TrackPlayer>) tracks){
            if(player.prepared){
                // The playing state is read before setPlaybackParams, and a track that was not
                // playing is paused again afterwards, so a paused track stays paused across a
                // speed change.
                boolean playing = player.isActive();
                MediaPlayer p = player.player;
                PlaybackParams params = p.getPlaybackParams();
                if(params == null)
                    params = new PlaybackParams();
                params.setSpeed(speed);
                p.setPlaybackParams(params);
                if(!playing)
                    p.pause();
            }
        }
    }

    @Override
    public final void seekTo(long position, boolean play) {
        ArrayList<TrackPlayer> l = (ArrayList<TrackPlayer>) tracks;
        for(TrackPlayer track : l){
            track.syncPosition(position, play);
        }
    }

    @Override
    public final boolean setChannelEnabled(int channel, boolean enabled) {
        // Enabling returns true whether or not the index names a track, and an already enabled
        // track is left alone; a newly enabled one is seeked to current's position and started
        // only if current is playing.
        if(enabled){
            if(channel < tracks.size()){
                TrackPlayer track = (TrackPlayer) tracks.get(channel);
                if (!track.enabled) {
                    track.enabled = true;
                    track.syncPosition(this.getCurrentPosition(), current.isActive());
                }
            }
            return true;
        }
        if(channel < tracks.size()){
            TrackPlayer track = (TrackPlayer) tracks.get(channel);
            if(track.enabled) {
                track.enabled = false;
                // Picks the first still-enabled track in list order as the new current; disabling
                // channel 0 of three enabled tracks makes channel 1 current.
                TrackPlayer next = null;
                ArrayList<TrackPlayer> l = (ArrayList<TrackPlayer>) tracks;
                for (TrackPlayer elem : l){
                    if(elem.enabled){
                        next = elem;
                        break;
                    }
                }
                if(next != null){
                    current = next;
                    track.enabled = false;
                    if(track.prepared)
                        track.player.pause();
                    return true;
                }
                // the last enabled track cannot be disabled
                track.enabled = true;
                current = track;
                return false;
            }
            // false also covers disabling an already disabled track or an index past the end.
            return false;
        }
        return false;
    }

    @Override
    public final void setChannelVolume(float factor, int channel){
        // Volume changes reach only prepared tracks; PreparedHandler sets a track to full volume
        // when it becomes prepared.
        if(channel < tracks.size()){
            TrackPlayer track = (TrackPlayer) tracks.get(channel);
            if(track.prepared) {
                track.player.setVolume(factor, factor);
            }
        }
    }

    @Override
    public final long getCurrentPosition(){
        // Requires a non-null current, unlike isPlaying, which treats a null current as stopped.
        return current.player.getCurrentPosition();
    }

    @Override
    public final boolean isPlaying(){
        TrackPlayer t = current;
        return t != null && t.isActive();
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        // Uses the controller given to setSecondaryListener; with none set, completion does
        // nothing here.
        PlaybackController listener = controller;
        if(listener != null) {
            listener.handler.removeCallbacks(listener.progressTask);
            // Rewinds every track to the window start without playing, which also posts a progress
            // update, then posts position 0.
            listener.seekAndPlay(listener.windowStart, false);
            listener.postSeek(0);
            PlaybackLifecycle lifecycle = listener.playbackListener;
            if(lifecycle != null)
                lifecycle.onPause();
        }
    }

    @Override
    public final void setStateListener(PreviewListener listener) {
        this.readyListener = listener;
    }

    @Override
    public final void setPrimaryListener(PlaybackController controller) {

    }

    @Override
    public final void setSecondaryListener(PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final void pause() {
        ArrayList<TrackPlayer> l = (ArrayList<TrackPlayer>) tracks;
        for(TrackPlayer track : l){
            if(track.prepared){
                MediaPlayer mp = track.player;
                if(mp.isPlaying())
                    mp.pause();
            }
        }
    }

    @Override
    public final void release() {
        ArrayList<TrackPlayer> l = (ArrayList<TrackPlayer>) tracks;
        for(TrackPlayer track : l){
            if(track.prepared)
                track.player.release();
        }
    }

    @Override
    public final void start() {
        ArrayList<TrackPlayer> l = (ArrayList<TrackPlayer>) tracks;
        if(l.isEmpty())
            return;
        for(TrackPlayer track : l){
            // Only tracks that are both prepared and enabled are started.
            if(track.prepared){
                if(track.enabled)
                    track.player.start();
            }
        }
    }
}
