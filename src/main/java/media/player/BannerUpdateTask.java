/*
 * Runs one of three jobs for a BannerAudioView, chosen by kind: refreshing progress, reading the
 * media duration from its url, or requesting audio focus. Each progress run reposts the view's
 * progressUpdater on the view's handler, after 100 ms while playing and after 2000 ms otherwise.
 * While playing, it updates the duration label, slider range, slider value and position label from
 * the player.
 */
package media.player;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

import com.google.android.material.slider.Slider;

import util.MainUtil;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.BannerAudioView;

public final class BannerUpdateTask implements Runnable {
    public final BannerAudioView view;

    // 0 = Progress Updater, 1 = Duration Retriever, other = Audio Focus Acquirer
    public final int kind;

    public BannerUpdateTask(BannerAudioView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        BannerAudioView view = this.view;
        switch (kind) {
        case 0:
            MediaPlayerControl player = view.player;

            long d;

            if (player == null || !player.isPlaying()) {
                d = 2000;
            } else {
                if (view.player != null) {
                    int i = (int) view.player.getDuration();

                    // A non-positive duration means the player has no usable length yet, so the UI
                    // is left alone but polling continues.
                    if (i > 0) {
                        if (view.duration != i) {
                            view.duration = i;
                            if (i > 0) {
                                view.durationView.setText(MainUtil.formatTime(i));
                                view.progressSlider.setValueTo(view.duration);
                            }
                        }

                        long c = view.player.getCurrentPosition();

                        Slider s = view.progressSlider;
                        // Clamps the position to the slider's maximum. For example, with valueTo
                        // 185000, a position of 185040 shows as 185000.
                        s.setValue(Math.min(c, s.getValueTo()));

                        view.positionView.setText(MainUtil.formatTime(c));
                    }
                }
                d = 100;
            }
            view.handler.postDelayed(view.progressUpdater, d);
            break;
        case 1:
            view.duration = (int) MainUtil.getMediaDuration(view.url);
            break;
        default:
            AudioManager manager = view.audioManager;
            if (manager != null) {
                AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
                builder.setOnAudioFocusChangeListener(view.pendingTask);
                // Passes view.pendingTask as the focus-change listener and keeps the built request
                // on the view.
                view.audioManager.requestAudioFocus(view.audioFocusRequest = builder.build());
            }
        }
    }
}
