/*
 * Binds playback progress and the selected SourceItem to the audio preview screen. onProgress
 * moves the progress slider as the player reports positions. onChanged rebinds the whole screen
 * each time a new item arrives, and closes the activity for a null item or one without a positive
 * duration. Otherwise it loads the item into the player view unless skipPause is set, shows a
 * title, and resets the slider's range to the item's duration.
 */
package app.ui.listener;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.download2.FileUtils;
import util.TimeFormat;
import media.player.ProgressListener2;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.AudioPreviewActivity;

public final class AudioPreviewObserver implements Observer, ProgressListener2 {

    public final AudioPreviewActivity activity;

    public AudioPreviewObserver(AudioPreviewActivity audioPreviewActivity) {
        this.activity = audioPreviewActivity;
    }

    @Override // media.player.ProgressListener2
    public void onProgress(long j) {
        AudioPreviewActivity audioPreviewActivity = this.activity;
        // Updates are skipped while hasStarted is set, and negative positions are ignored; the
        // value is clamped to valueTo, so a reported 125000 against a range ending at 120000 sets
        // 120000.
        if (!audioPreviewActivity.hasStarted && j >= 0) {
            audioPreviewActivity.progressSlider.setValue(Math.min(j, audioPreviewActivity.progressSlider.getValueTo()));
        }
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object obj) {
        SourceItem sourceItem = (SourceItem) obj;
        AudioPreviewActivity audioPreviewActivity = this.activity;
        if (sourceItem == null) {
            int i = AudioPreviewActivity.defaultIndex;
            audioPreviewActivity.finish();
            return;
        }
        audioPreviewActivity.sourceItem = sourceItem;
        String path = sourceItem.getPath();
        // Paths starting with http are treated as remote, and for those menuDisabled is set to
        // true.
        audioPreviewActivity.menuDisabled = path.startsWith("http");
        long duration = sourceItem.getDuration();
        // A duration of zero or less closes the screen before the player or any view is touched.
        if (duration <= 0) {
            audioPreviewActivity.finish();
            return;
        }
        if (!audioPreviewActivity.skipPause) {
            audioPreviewActivity.audioPlayView.load(path, duration);
        }
        String stringExtra = audioPreviewActivity.getIntent().getStringExtra("k_title");
        TextView textView = audioPreviewActivity.currentTimeView;
        // The k_title extra wins; when it is missing or empty, the file name without its extension
        // is shown instead.
        if (TextUtils.isEmpty(stringExtra)) {
            stringExtra = FileUtils.getFileNameWithoutExtension(path);
        }
        textView.setText(stringExtra);
        audioPreviewActivity.currentTimeView.setSelected(true);
        audioPreviewActivity.progressSlider.addOnSliderTouchListener(new AudioPreviewSliderListener(audioPreviewActivity));
        audioPreviewActivity.progressSlider.addOnChangeListener(new MultiSliderChangeListener(audioPreviewActivity, 0));
        // The range is set from 0 to the duration before the value is set to 0, so the value lies
        // inside the new range.
        audioPreviewActivity.progressSlider.setValueFrom(0.0f);
        audioPreviewActivity.progressSlider.setValueTo((float) duration);
        audioPreviewActivity.progressSlider.setValue(0.0f);
        // totalTimeView starts at the formatted zero time, while titleView shows the formatted
        // full duration.
        audioPreviewActivity.totalTimeView.setText(TimeFormat.formatTime(0L));
        audioPreviewActivity.titleView.setText(TimeFormat.formatTime(duration));
    }
}
