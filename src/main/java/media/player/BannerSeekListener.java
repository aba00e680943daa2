/*
 * Seeks the banner's MediaPlayerControl to the point where the user lets go of its progress
 * slider. Touch start is ignored, and nothing happens when the banner has no player.
 */
package media.player;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.BannerAudioView;

public final class BannerSeekListener implements Slider.OnSliderTouchListener {
    public final BannerAudioView banner;
    public BannerSeekListener(BannerAudioView banner) {
        this.banner = banner;
    }
    @Override
    public final void onStartTrackingTouch(@NonNull Slider slider) { }
    @Override
    public final void onStopTrackingTouch(@NonNull Slider slider) {
        // The slider value is in milliseconds, and the float is truncated, so 1234.9 seeks to
        // 1234.
        long toSeek = (long) slider.getValue();
        BannerAudioView view = banner;
        MediaPlayerControl player = view.player;
        if (player != null) {
            player.seekTo(toSeek);
            // Shows the play_to_pause icon because seekTo on a ready player also starts playback.
            view.playButton.setImageResource(R.drawable.play_to_pause);
        }
    }
}
