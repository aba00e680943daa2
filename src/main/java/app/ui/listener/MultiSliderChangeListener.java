/*
 * Copies a seek slider's value, as a time, into the position label of the screen that owns the
 * slider; kind chooses the screen. The listener keeps no state beyond its owner and kind, and it
 * ignores fromUser, so the label follows drags and programmatic moves alike.
 */
package app.ui.listener;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.AudioPreviewActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SpleeterPreviewActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TaskTracksActivity;

/**
 * The position label beside a screen's seek slider follows the slider's value (milliseconds).
 * kind: 0 AudioPreviewActivity, 1 ChordPlayActivity, 3 SpleeterPreviewActivity, 4 TaskTracksActivity.
 */
public final class MultiSliderChangeListener implements Slider.OnChangeListener
{
    public final Object owner;
    public final int kind;

    public MultiSliderChangeListener(Object owner, int kind)
    {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onValueChange(@NonNull Slider slider, float value, boolean fromUser)
    {
        // The float value is cut toward zero to whole milliseconds before formatting, so 1234.9
        // becomes 1234.
        String text = TimeFormat.formatTime((long) value);
        switch (kind)
        {
            case 0:
                ((AudioPreviewActivity) owner).totalTimeView.setText(text);
                break;
            case 1:
                ((ChordPlayActivity) owner).currentTimeView.setText(text);
                break;
            case 3:
                ((SpleeterPreviewActivity) owner).currentTimeText.setText(text);
                break;
            // Kind 4 lands here, as does any kind other than 0, 1 and 3; owner must then be a
            // TaskTracksActivity or the cast throws ClassCastException.
            default:
                ((TaskTracksActivity) owner).currentTimeText.setText(text);
                break;
        }
    }
}
