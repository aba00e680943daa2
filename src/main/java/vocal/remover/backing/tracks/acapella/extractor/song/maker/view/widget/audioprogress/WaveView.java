/*
 * Draws one vertical bar per sample across the width, in the played colour up to the current
 * progress and in the unplayed colour after it. computeScale derives the vertical scale, the bar
 * spacing and the stroke from the view size and the largest amplitude. It runs from setData and
 * onSizeChanged once both samples and a nonzero size exist. setProgress turns a 0..1 fraction into
 * the index of the first unplayed bar.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.audioprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.BaseWaveView;

public class WaveView extends BaseWaveView {
    public Paint paint;
    public int midY;
    public float progress;
    public int width;
    public int height;
    public float heightScale;
    public float barStep;
    public int playedColor;
    public int unplayedColor;
    public short[] samples;
    public int progressIndex;
    public float maxValue;

    public WaveView(Context context) {
        super(context);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * The tallest bar reaches 36% of the height on each side, and the maximum is never taken below
     * 80. For example, height 200 and max 5000 give 72 / 5000 = 0.0144 px per unit. The bar step
     * is width / sample count, and the stroke is 0.3 of the step.
     */
    public final void computeScale() {
        float max = this.maxValue;
        if (max < 80.0f) {
            max = 80.0f;
        }
        this.heightScale = (height * 0.36f) / max;
        int i = samples.length;
        this.barStep = (float) this.width / i;
        paint.setStrokeWidth(barStep * 0.3f);
    }

    public final void initPaint() {
        this.playedColor = getResources().getColor(R.color.colorPitch);
        this.unplayedColor = getResources().getColor(2131099737);
        Paint paint = new Paint();
        this.paint = paint;
        paint.setColor(this.playedColor);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAntiAlias(true);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        if (this.samples == null) {
            super.onDraw(canvas);
            return;
        }
        this.paint.setColor(this.playedColor);
        // The first bar is offset by the stroke width, so half of its stroke does not fall off the
        // left edge.
        float xCoord = this.paint.getStrokeWidth();
        int i = 0;
        while (true) {
            short[] data = this.samples;
            if (i < data.length) {
                int value = (int) (data[i] * this.heightScale);
                // A bar that scales to zero is drawn with a half-height of 1 px, so quiet parts
                // stay visible.
                if (value == 0) {
                    value = 1;
                }
                // Once the colour switches it stays unplayed for every later bar, since bars are
                // drawn in sample order.
                if (i >= this.progressIndex) {
                    this.paint.setColor(this.unplayedColor);
                }
                canvas.drawLine(xCoord, this.midY - value, xCoord, this.midY + value, this.paint);
                xCoord += this.barStep;
                i++;
            } else {
                return;
            }
        }
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.midY = (int) (h * 0.5f);
        this.height = h;
        this.width = w;
        if (this.samples == null) {
            return;
        }
        computeScale();
        short[] data = this.samples;
        if (data != null) {
            // The index is progress * length + 0.72, truncated, so it rounds up when the
            // fractional part is 0.28 or more. For example, 0.3 of 9 samples gives 3.42, which is
            // 3.
            this.progressIndex = (int) ((this.progress * data.length) + 0.72f);
        }
    }

    @Override
    public void setData(short[] data, int maxAmp) {
        this.samples = data;
        if (data == null) {
            invalidate();
            return;
        }
        this.maxValue = maxAmp;
        if (this.height == 0 || this.width == 0) {
            return;
        }
        computeScale();
        invalidate();
    }

    /**
     * Clamps to 0..1 and recomputes the played index the same way onSizeChanged does.
     */
    public void setProgress(float progress) {
        if (progress < 0.0f) {
            this.progress = 0.0f;
        } else {
            if (progress > 1.0f) {
                this.progress = 1.0f;
            } else {
                this.progress = progress;
            }
        }
        short[] data = this.samples;
        if (data != null) {
            this.progressIndex = (int) ((this.progress * data.length) + 0.72f);
        }
        invalidate();
    }
}
