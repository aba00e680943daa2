package waveform;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * How the jump-cut view draws its sections: border line, mask fill, handle drawables and sizes,
 * and the sections (CutSection) laid out by WaveformLoader.
 */
public final class IndicatorStyle {
    public int lineColor;
    public int lineWidth;
    public int maskColor;
    public int handleWidth;
    public Drawable leftDrawable;
    public Drawable rightDrawable;
    public ArrayList<CutSection> handles = new ArrayList<>();
    public int minWidth;
    public int height;
    public int offset;
}
