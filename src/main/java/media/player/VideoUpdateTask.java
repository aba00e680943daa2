/*
 * Runs one of three jobs for a CommonVideoView, chosen by kind. Kind 0 syncs the seek bar with the
 * player and reposts view.progressUpdater after 100 ms while playing or 2000 ms otherwise. Kind 1
 * reads the duration of view.url, and any other kind requests AUDIOFOCUS_GAIN audio focus with
 * view.pendingTask as the listener.
 */
package media.player;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

import util.MainUtil;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.CommonVideoView;

public final class VideoUpdateTask implements Runnable {

    public final int kind;

    public final CommonVideoView view;

    public VideoUpdateTask(CommonVideoView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {

        CommonVideoView view = this.view;

        switch (kind) {
            case 0:
                long t = 2000L;
                if (view.player.isPlaying()) {

                    int s = (int) view.player.getDuration();
                    // The time text is refreshed only when a positive duration differs from the
                    // stored one.
                    if (s > 0 && view.duration != s) {
                        view.duration = s;
                        view.updateTimeText();
                    }

                    // Progress is set in int milliseconds, matching the int duration stored above.
                    view.seekBar.setProgress((int) view.player.getCurrentPosition());
                    t = 100;
                }
                view.handler.postDelayed(view.progressUpdater, t);
                break;
            case 1:
                view.duration = (int) MainUtil.getMediaDuration(view.url);
                break;
            default:
                AudioManager manager = view.audioManager;
                if (manager != null) {
                    AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);

                    builder.setOnAudioFocusChangeListener(view.pendingTask);

                    manager.requestAudioFocus(view.audioFocusRequest = builder.build());
                }
        }
    }
}
