/*
 * Pushes slider and format choices into the video-to-audio screen's state. updateProgress shows
 * the chosen length in seconds in the title and copies the section bounds into startTime and
 * endTime. onFormatSelected stores the chosen format index and its extension, and shows the
 * extension.
 */
package app.ui.listener;

import android.text.Html;
import android.widget.TextView;

import java.util.Locale;

import slider.SliderListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.VideoToAudioActivity;
import waveform.OnSectionChangedListener;

public final class VideoToAudioListener implements SliderListener, OnSectionChangedListener {

    public final VideoToAudioActivity activity;


    public VideoToAudioListener(VideoToAudioActivity videoToAudioActivity) {
        this.activity = videoToAudioActivity;
    }

    public final void updateProgress(long j) {
        VideoToAudioActivity videoToAudioActivity = this.activity;
        // The title changes only for positive values, though endTime is written either way.
        // Milliseconds become seconds: 2500 passes 2.5 into the time_slicer format string, whose
        // result is parsed as HTML.
        if (j > 0) {
            TextView textView = videoToAudioActivity.titleView;
            Locale locale = Locale.getDefault();
            String string = videoToAudioActivity.getString(R.string.time_slicer);
            float f = j;
            textView.setText(Html.fromHtml(String.format(locale, string, Float.valueOf(f / 1000.0f))));
        }
        // startTime is read from the jump-cut view, while endTime is the value passed in.
        videoToAudioActivity.startTime = videoToAudioActivity.jumpCutView.getSectionStartTime();
        videoToAudioActivity.endTime = j;
    }

    @Override
    public final void onFormatSelected(int formatIndex) {
        VideoToAudioActivity videoToAudioActivity = this.activity;
        videoToAudioActivity.formatIndex = formatIndex;
        // formatIndex must be a valid index into formats, or the array access throws
        // ArrayIndexOutOfBoundsException.
        videoToAudioActivity.extension = videoToAudioActivity.formats[formatIndex];
        videoToAudioActivity.formatView.setText("." + videoToAudioActivity.extension);
    }
}
