/*
 * Draws an audio waveform as vertical bars centred on the view's middle, resampling the sample
 * array to a bar count that fits the width. Bars are built by computeBars, which both setData and
 * onSizeChanged call once samples and a nonzero size are known. setRang splits the bars into a
 * selected range and the parts outside it. setSaveMode decides which of the two colours goes
 * inside the range and which goes outside it.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import compat.ColorResolver;
import util.TimeFormat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class WaveView extends BaseWaveView {
    /**
     * setData stores the caller's array itself and rewrites zero samples to 1 in place, so the
     * caller sees that change.
     */
    public short[] samples;

    public Paint paint;
    public int midY;
    public int width;
    public int height;
    public int maxAmplitude;
    public int[] colors;
    public int dimColor;
    public int activeColor;
    public int minBarSpacing;
    /**
     * One entry per bar: index 0 is the bar's x in pixels, index 1 is its half-height, which can
     * be negative for negative samples.
     */
    public int[][] peaks;
    /**
     * rangeStart and rangeEnd are bar indices set by setRang; a rangeEnd of 0 means no range, and
     * the whole waveform is drawn in one colour.
     */
    public int rangeStart;
    public int rangeEnd;

    public WaveView(Context context) {
        super(context);
        initView();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Bars may use up to 40% of the height on each side of the centre, and amplitudes are divided
     * by at least 6000, so quiet audio is not stretched to full height. The target bar count is
     * width / minBarSpacing, rounded up to an even number: a width of 300 with spacing 9 gives 33,
     * then 34.
     */
    public final void computeBars() {
        int usableWidth = width;
        int maxHalfHeight = (int) (height * 0.4f);
        int maxAmp = Math.max(6000, maxAmplitude);
        int targetBars = usableWidth / minBarSpacing;
        if (targetBars % 2 != 0) {
            targetBars++;
        }

        if (targetBars >= samples.length) {
            // fewer samples than bars: interpolate between neighbouring samples
            int length = samples.length;
            int stepsPerSample;
            if (targetBars % length < length / 2) {
                stepsPerSample = targetBars / length;
            } else {
                stepsPerSample = targetBars / length + 1;
            }
            peaks = new int[(length * stepsPerSample) - (stepsPerSample - 1)][2];
            short sample = samples[0];
            peaks[0][0] = 0;
            peaks[0][1] = (int) (maxHalfHeight * ((float) sample / maxAmp));
            for (int i = 1; i < samples.length; i++) {
                short currentSample = samples[i];
                // The change per step uses integer division, so the last interpolated bar can
                // differ from the next sample by the dropped remainder.
                int amplitudeChange = (currentSample - sample) / stepsPerSample;
                int currentSubIndex = (i - 1) * stepsPerSample;
                for (int j = 1; j <= stepsPerSample; j++) {
                    int barIndex = currentSubIndex + j;
                    float totalBars =  peaks.length;
                    // x is barIndex / peaks.length of the width, so the last bar lands one spacing
                    // short of the right edge.
                    peaks[barIndex][0] = (int) (usableWidth * (barIndex / totalBars));
                    peaks[barIndex][1] = (int) (maxHalfHeight * ((float) (sample + (amplitudeChange * j)) / maxAmp));
                }
                sample = currentSample;
            }
        } else {
            // more samples than bars: average groups of samples
            int length = samples.length;
            int groupSize;
            if (length % targetBars < targetBars / 2) {
                groupSize = length / targetBars;
            } else {
                groupSize = length / targetBars + 1;
            }
            int barCount = length / groupSize;
            peaks = new int[barCount][2];
            int sampleCount = length - (length % groupSize);
            for (int start = 0; start < sampleCount; start += groupSize) {
                long total = 0;
                int min = start;

                for (int k = 0 + start; k < min + groupSize; k++) {
                    total += samples[k];
                }

                peaks[start / groupSize][0] = (int) (usableWidth * ((float) (start / groupSize) / (float) barCount));
                // Each bar's height is the signed mean of its group scaled against maxAmp; a mean
                // of 3000 with maxAmp 6000 and height 200 gives 80 * 0.5 = 40 px.
                peaks[start / groupSize][1] = (int) (maxHalfHeight * ((float) total / groupSize / (float) maxAmp));
            }
        }
        // The stroke is a third of the bar spacing, which leaves visible gaps between bars.
        paint.setStrokeWidth((float) usableWidth / peaks.length * 0.33f);
    }

    /**
     * The from and to bounds are clamped to the bar array, so callers can pass raw range indices;
     * the call does nothing before any bars exist.
     */
    public final void drawBars(Canvas canvas, int from, int to, int color) {
        if (peaks == null) {
            return;
        }
        paint.setColor(color);
        int m = Math.max(0, from);
        for (int j = Math.min(to, peaks.length); m < j; m++) {
            int peakX = peaks[m][0];
            int peakY = peaks[m][1];
            float x = peakX;
            canvas.drawLine(x, midY - peakY, x, midY + peakY, paint);
        }
    }

    public final void initView() {
        activeColor = ColorResolver.getColor(getResources(), R.color.theme_default_primary_color, null);
        // Keeps the theme colour's RGB and masks its alpha byte with 0x50, so an opaque colour
        // becomes mostly transparent.
        dimColor = ColorResolver.getColor(getResources(), R.color.theme_default_primary_color, null) & 0x50FFFFFF;
        colors = new int[2];
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        // This must come after colors is allocated and both colours are resolved, because it
        // copies them into colors.
        setSaveMode(true);
        // The bar spacing is 3 dp, but never less than 3 px.
        minBarSpacing = Math.max((int) TimeFormat.dpToPx(getContext(), 3.0f), 3);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (samples == null) {
            return;
        }
        if (rangeEnd <= 0) {
            drawBars(canvas, 0, peaks.length, colors[0]);
            return;
        }
        // The bars before and after the range use colors[1], and the bars inside it use colors[0].
        drawBars(canvas, 0, rangeStart, colors[1]);
        drawBars(canvas, rangeStart, rangeEnd, colors[0]);
        drawBars(canvas, rangeEnd, peaks.length, colors[1]);
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        midY = h / 2;
        height = h;
        width = w;
        if (samples != null) {
            computeBars();
        }
    }

    @Override
    public void setData(short[] data, int maxAmp) {
        samples = data;
        if (data == null)  {
            invalidate();
        } else {
            this.maxAmplitude = maxAmp;
            for (int i = 0; i < samples.length; i++) {
                if (samples[i] == 0) {
                    samples[i] = 1;
                }
            }
            if (height != 0 && width != 0) {
                computeBars();
                invalidate();
            }
        }
    }

    /**
     * Maps fractions of the waveform to bar indices, plus one, clamped to 0..barCount. With 34
     * bars, 0.25 gives 8 + 1 = 9 and 1.0 gives 35, which is clamped to 34. The call is ignored
     * until bars exist.
     */
    public void setRang(float startFraction, float endFraction) {
        if (samples == null || peaks == null) {
            return;
        }
        int barCount = peaks.length;
        rangeStart = Math.max(0, Math.min((int) (barCount * startFraction) + 1, barCount));
        rangeEnd = Math.max(0, Math.min((int) (barCount * endFraction) + 1, barCount));
        invalidate();
    }

    /**
     * true puts the theme colour inside the range and the dimmed colour outside it; false swaps
     * them. colors[0] is also the colour for the whole waveform when no range is set.
     */
    public void setSaveMode(boolean save) {
        if (save) {
            colors[0] = activeColor;
            colors[1] = dimColor;
        } else {
            colors[0] = dimColor;
            colors[1] = activeColor;
        }
        invalidate();
    }
}
