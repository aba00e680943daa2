/*
 * Draws one clip on the mix timeline as a rounded block in the action color, with a mirrored
 * waveform and a label near its lower left corner. The geometry setter and the sample setter can
 * be called in either order. The points are built only once samples, a nonzero height and a
 * nonzero totalDuration are all present. modifyPoints maps the visible span onto sample indices,
 * then either averages groups of samples down or interpolates between samples up, aiming for about
 * one bar per sampleStep pixels. onDraw only reads the cached points, so changing offset, width or
 * samples without running modifyPoints again leaves the old bars on screen.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix;

import util.TimeFormat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.BaseWaveView;

/**
 * 缓存处理后的点信息
 */
public class MixItemWaveView extends BaseWaveView {
    public Paint linePaint;
    public Paint paint;
    public short[] samples;
    public int width;
    public int offset;
    public int totalDuration;
    public int height;
    public int centerY;
    /**
     * Each entry is {x, halfHeight} in pixels. A bar is drawn from centerY - halfHeight to centerY
     * + halfHeight, so a negative average draws the same bar with its ends swapped.
     */
    public int[][] points;
    public int sampleRate;
    /**
     * Target pixel spacing between bars; init sets it to 3.5 dp, with a floor of 3 px.
     */
    public int sampleStep;
    public float textSize;
    public String label;
    public Rect textBounds;
    public int actionColor = 0xff00affe;
    public int cornerRadius;
    public float strokeHalfWidth;
    public float smallCronerRadius;
    public float labelPadding;

    public MixItemWaveView(Context context) {
        super(context);
        init(context);
    }

    public MixItemWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MixItemWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void setData(short[] samples, int sampleRate) {
        this.samples = samples;
        if (samples == null) {
            invalidate();
            return;
        }
        this.sampleRate = sampleRate;
        if (height == 0 || totalDuration == 0) {
            return;
        }
        modifyPoints();
        invalidate();
    }

    /**
     * offset and width must share totalDuration's unit, because modifyPoints divides both by it.
     * This setter does not invalidate, and label must be non-null because its text bounds are
     * measured here.
     */
    public void setData(String label, int offset, int width, int totalDuration, int height) {
        this.label = label;
        this.offset = offset;
        this.width = width;
        this.totalDuration = totalDuration;
        this.height = height;
        this.centerY = height / 2;
        if (samples != null) {
            modifyPoints();
        }
        linePaint.getTextBounds(label, 0, label.length(), textBounds);
    }

    /**
     * 提前遍历音频数组对需要显示的对应的波形点进行运算避免每次都对无用点进行运算
     */
    public final void modifyPoints() {
        int beginOffset = offset;
        int sampleTotal = samples.length;
        int totalWidth = width;
        if (totalDuration <= 0 || sampleTotal <= 0) {
            this.points = new int[0][2];
            return;
        }
        float w = sampleTotal;
        // Worked example: 10000 samples, totalDuration 1000, offset 100 and width 200 give
        // beginIndex 1000 and endIndex (301 / 1000) * 10000 = 3010, so selectTotal is 2010. The +1
        // reaches one unit past the right edge.
        int beginIndex = (int) (beginOffset / (float) totalDuration * w);
        beginIndex = Math.max(0, Math.min(beginIndex, sampleTotal));
        int endIndex = (int) ((beginOffset + totalWidth + 1) / (float) totalDuration * w);
        endIndex = Math.max(beginIndex, Math.min(endIndex, sampleTotal));
        int selectTotal = endIndex - beginIndex;
        if (selectTotal == 0) {
            this.points = new int[0][2];
            return;
        }
        // A sample equal to vibration reaches 40% of the height above and below the center.
        // vibration is sampleRate, but never less than 6000.
        int waveMidHeight = (int) (height * 0.4f);
        int vibration = Math.max(6000, sampleRate);
        // Number of bars wanted, rounded up to an even count; for example, width 200 with a step
        // of 10 gives 20.
        int points = totalWidth / sampleStep;
        if (points == 0) {
            this.points = new int[0][2];
            return;
        }
        if (points % 2 != 0) {
            ++points;
        }
        if (points < selectTotal) {
            int skipPoint;
            // Continuing the example: 2010 % 20 = 10, which equals 20 / 2, so skipPoint becomes
            // 101 rather than 100 and points becomes 2010 / 101 = 19.
            if (selectTotal % points != points / 2.0f) {
                skipPoint = selectTotal / points;
            } else {
                skipPoint = selectTotal / points + 1;
            }
            points = selectTotal / skipPoint;
            this.points = new int[points][2];
            int index = 0;
            // Stops before the leftover samples (2010 % 101 = 91), so exactly `points` whole
            // groups are averaged. Each bar is the signed mean of its group.
            for (int i = beginIndex; i < endIndex - (selectTotal % skipPoint); ) {
                int count = i + skipPoint;
                long sum = 0;
                for (; i < count; i++) {
                    sum += samples[i];
                }
                int[] point = this.points[index];
                // Spreads the bars evenly across the width, e.g. bar 5 of 19 at 5 / 19 * 200 = 52
                // px.
                point[0] = (int) (index / (float) points * totalWidth);
                float average = sum / (float) skipPoint;
                int pointHeight = (int) ((average / vibration) * waveMidHeight);
                point[1] = pointHeight;
                index++;

            }
        } else {
            int skipPoint;
            // Fewer samples than bars: skipPoint is points / selectTotal rounded to the nearest
            // whole number.
            if (points % selectTotal <= selectTotal / 2.0f) {
                skipPoint = points / selectTotal;
            } else {
                skipPoint = points / selectTotal + 1;
            }
            // The first sample gets one point and each later sample adds skipPoint points
            // interpolated from the previous one. For example, selectTotal 5 and points 20 give
            // skipPoint 4 and 17 = 1 + 4 * 4 points.
            int finalPoints = selectTotal * skipPoint;
            finalPoints -= (skipPoint - 1);
            this.points = new int[finalPoints][2];
            int index = 0;
            short beforeSample = samples[beginIndex];
            int[] point = this.points[index++];
            point[0] = 0;
            point[1] = (int) (((float) beforeSample / vibration) * waveMidHeight);
            for (int i = beginIndex + 1; i < endIndex; i++) {
                short sample = samples[i];
                float halfHeight;
                // Integer division, so each interpolation step is truncated toward zero.
                int distance = (sample - beforeSample) / skipPoint;
                for (int j = 1; j <= skipPoint; j++) {
                    point = this.points[index];
                    point[0] = (int) ((float) index / finalPoints * totalWidth);
                    halfHeight = ((distance * j + beforeSample) / (float) vibration) * waveMidHeight;
                    point[1] = (int) halfHeight;
                    index++;
                }
                beforeSample = sample;
            }
        }
        // Line width is a third of the spacing between bars, leaving gaps; 200 px over 19 bars
        // gives about 3.5 px.
        linePaint.setStrokeWidth(totalWidth / (float) this.points.length * 0.33f);
    }

    public final void init(Context context) {
        linePaint = new Paint();
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setAntiAlias(true);
        textSize = TimeFormat.spToPx(context, 10);
        linePaint.setTextSize(textSize);
        paint = new Paint();
        paint.setAntiAlias(true);
        int strokeWidth = (int) TimeFormat.dpToPx(context, 3);
        paint.setStrokeWidth(strokeWidth);
        cornerRadius = (int) TimeFormat.dpToPx(context, 5);
        strokeHalfWidth = paint.getStrokeWidth() * 0.5f;
        smallCronerRadius = cornerRadius * 0.75f;
        sampleStep = Math.max((int) TimeFormat.dpToPx(getContext(), 3.5f), 3);
        textBounds = new Rect();
        labelPadding = (int) TimeFormat.dpToPx(context, 3);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        paint.setColor(actionColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, paint);
        if (isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffffffff);
            // Inset by half the stroke width so the whole white outline stays inside the view,
            // with a smaller radius to follow the inner curve.
            canvas.drawRoundRect(strokeHalfWidth, strokeHalfWidth, getWidth() - strokeHalfWidth, getHeight() - strokeHalfWidth, smallCronerRadius, smallCronerRadius, paint);
        }
        if (samples == null) {
            super.onDraw(canvas);
        } else {
            linePaint.setColor(0xffffffff);
            if (points != null) {
                for (int[] point : points) {
                    float x = point[0];
                    float y = point[1];
                    canvas.drawLine(x, centerY - y, x, centerY + y, linePaint);
                }
            }
        }
        // The baseline comes from the stored height, not getHeight(). A translucent black box,
        // padded by labelPadding around the measured text bounds, is painted before the text.
        float labelLeft = textSize;
        float labelTop = (float) (height - textSize);
        linePaint.setColor(0x3b000000);
        canvas.drawRoundRect(labelLeft + textBounds.left - labelPadding, labelTop + textBounds.top - labelPadding, labelLeft + textBounds.right + labelPadding, labelTop + textBounds.bottom + labelPadding, labelPadding, labelPadding, linePaint);
        linePaint.setColor(0xa6ffffff);
        canvas.drawText(label, labelLeft, labelTop, linePaint);
    }

    public void setActionColor(int actionColor) {
        this.actionColor = actionColor;
        invalidate();
    }
}
