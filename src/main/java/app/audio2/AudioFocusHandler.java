/*
 * Reacts to Android audio focus changes on behalf of one of three players, chosen by the type
 * given at construction. Type 0 drives an AudioPlayer, type 1 a BannerAudioView, and any other
 * value a CommonVideoView. Each branch maps focus gain, permanent loss, transient loss and ducking
 * onto volume changes, restart flags or pause, resume and stop calls. The target must belong to
 * the class its type selects, or the cast in the callback throws ClassCastException.
 */
package app.audio2;

import android.media.AudioManager;
import android.media.AudioTrack;

import media.player.MediaPlayerControl;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.BannerAudioView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.CommonVideoView;

public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Kept untyped and cast on every callback according to type, so its class must match the type.
     */
    public final Object target;

    /**
     * 0 selects the AudioPlayer branch, 1 the BannerAudioView branch, and any other value the
     * CommonVideoView branch.
     */
    public final int type;

    public AudioFocusHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        int i2 = this.type;
        Object obj = this.target;
        switch (i2) {
            case 0:
                AudioPlayer audioPlayer = (AudioPlayer) obj;
                // A transient loss does not touch the track here; it only flags the player for a
                // restart.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    audioPlayer.needsRestart = true;
                    return;
                }
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    AudioTrack audioTrack = audioPlayer.trackWrapper.track;
                    // Volume is only changed on an initialized track.
                    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        audioTrack.setVolume(1.0f);
                        return;
                    }
                    return;
                }
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // A permanent loss leaves needsRestart alone if a pause was already requested.
                    if (audioPlayer.pauseRequested) {
                        return;
                    }
                    audioPlayer.needsRestart = true;
                    return;
                }
                // Ducking halves the volume to 0.5; the next AUDIOFOCUS_GAIN restores it to 1.0.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    AudioTrack audioTrack2 = audioPlayer.trackWrapper.track;
                    if (audioTrack2.getState() == AudioTrack.STATE_INITIALIZED) {
                        audioTrack2.setVolume(0.5f);
                        return;
                    }
                    return;
                }
                // Any other focus code is ignored.
                audioPlayer.getClass();
                return;
            case 1:
                BannerAudioView bannerAudioView = (BannerAudioView) obj;
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    // The player may be null, so every player call in this branch is guarded.
                    MediaPlayerControl mediaPlayerControl = bannerAudioView.player;
                    if (mediaPlayerControl != null) {
                        mediaPlayerControl.pause();
                        return;
                    }
                    return;
                }
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    // Volume is restored before resuming, undoing any earlier duck to 0.5.
                    bannerAudioView.setVolume(1.0f);
                    MediaPlayerControl mediaPlayerControl2 = bannerAudioView.player;
                    if (mediaPlayerControl2 != null) {
                        mediaPlayerControl2.resume();
                        return;
                    }
                    return;
                }
                // A permanent loss stops the player rather than pausing it.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    MediaPlayerControl mediaPlayerControl3 = bannerAudioView.player;
                    if (mediaPlayerControl3 != null) {
                        mediaPlayerControl3.stop();
                        return;
                    }
                    return;
                }
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    bannerAudioView.setVolume(0.5f);
                    return;
                } else {
                    bannerAudioView.getClass();
                    return;
                }
            default:
                CommonVideoView commonVideoView = (CommonVideoView) obj;
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    commonVideoView.pauseByUser();
                    return;
                }
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    commonVideoView.setVolume(1.0f);
                    // Playback resumes on gain only when pausedByUser is set. The flag is then
                    // cleared so a later gain does not resume again.
                    if (commonVideoView.pausedByUser) {
                        commonVideoView.player.resume();
                        commonVideoView.pausedByUser = false;
                        return;
                    }
                    return;
                }
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // Clearing the flag before stopping keeps a later gain from resuming the
                    // stopped player.
                    commonVideoView.pausedByUser = false;
                    commonVideoView.player.stop();
                    return;
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    commonVideoView.setVolume(0.5f);
                    return;
                } else {
                    commonVideoView.getClass();
                    return;
                }
        }
    }
}
