package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.slider.Slider;

/**
 * A Material slider with a centre (neutral) value, used for settings that go both ways from 0
 * (pan, latency, offset) and for gains.
 */
public class CenterSlider extends Slider {
    private float centerValue;

    public CenterSlider(Context context) {
        super(context);
    }

    public CenterSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getCenterValue() {
        return centerValue;
    }

    public void setCenterValue(float centerValue) {
        this.centerValue = centerValue;
        invalidate();
    }
}
