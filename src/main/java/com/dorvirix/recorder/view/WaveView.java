/*
 * Draws a loaded waveform as one vertical bar per sample across the full width. Bars from
 * progressIndex onward switch to the second colour. setData stores the samples and their maximum.
 * Scaling needs a non-zero size, so data that arrives before layout is scaled later in
 * onSizeChanged. Without samples, drawing falls back to BaseWaveView.
 */
package com.dorvirix.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.BaseWaveView;

public class WaveView extends BaseWaveView {
    public float amplitudeScale;
    public float maxSample;
    public float barWidth;

    public int progressIndex;
    public float progress;
    public Paint paint;
    public int centerY;
    public short[] samples;

    public int viewHeight;
    public int colorPlayed;
    public int colorNormal;
    public int viewWidth;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void updateScale() {
        float max = maxSample;
        // 36% of the height is spread over the peak value, with a floor of 80. For example, height
        // 200 and max 50 give 72 / 80 = 0.9, so a sample of 50 gets a half-height of 45px.
        amplitudeScale = viewHeight * 0.36F / (max < 80 ? 80 : max);
        // The spacing is one sample per slice of width. For example, width 1000 and 500 samples
        // give 2px, and the stroke is 30% of that.
        barWidth = viewWidth / (float) samples.length;
        paint.setStrokeWidth(barWidth * 0.3F);
    }

    public final void init() {
        colorNormal = getResources().getColor(R.color.editor_wave_color);
        colorPlayed = getResources().getColor(R.color.playback_wave_color);
        paint = new Paint();
        paint.setColor(colorNormal);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (samples != null) {
            int h;
            // The colour is reset each frame because the loop below leaves it switched.
            paint.setColor(colorNormal);
            // The first bar starts one stroke width in, so its rounded cap is not clipped at the
            // left edge.
            float x = paint.getStrokeWidth();
            for (int i = 0; i < samples.length; i++, x += barWidth) {
                h = (int) (samples[i] * amplitudeScale);
                if (h == 0) {
                    // A minimum half-height of 1px keeps silent stretches visible.
                    h = 1;
                }
                // Once i reaches progressIndex, the colour stays switched for every later bar in
                // this pass.
                if (i >= progressIndex) {
                    paint.setColor(colorPlayed);
                }
                canvas.drawLine(x, centerY - h, x, centerY + h, paint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerY = (int) (0.5F * h);
        viewHeight = h;
        viewWidth = w;
        if (samples != null) {
            updateScale();
            if (samples != null) {
                // The index is biased up by 0.72 before truncation. For example, progress 0.5 over
                // 101 samples gives 50.5 + 0.72, which is 51.
                progressIndex = (int) (progress * samples.length + 0.72F);
            }
        }
    }

    @Override
    public void setData(short[] samples, int maxSample) {
        this.samples = samples;

        // Null data clears the waveform and redraws, so the base view's drawing shows.
        if (samples == null) {
            invalidate();
            return;
        }

        this.maxSample = maxSample;

        // Before the first size change the scale is deferred, and onSizeChanged computes it.
        if (viewHeight == 0 || viewWidth == 0)
            return;

        updateScale();
        progressIndex = (int) (progress * samples.length + 0.72F);
        invalidate();
    }

    public void setProgress(float progress) {
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 1) {
            this.progress = 1;
        } else {
            this.progress = progress;
        }
        if (samples != null) {
            progressIndex = (int) (this.progress * samples.length + 0.72F);
        }
        invalidate();
    }
}
