package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Base of the waveform views: an image view (a cached waveform bitmap can be shown) that also
 * takes raw peak samples through {@link #setData(short[], int)}.
 */
public abstract class BaseWaveView extends AppCompatImageView {
    public BaseWaveView(Context context) {
        super(context);
    }

    public BaseWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the peak samples to draw (null clears) and the amplitude or rate they refer to. */
    public abstract void setData(short[] data, int maxAmp);
}
