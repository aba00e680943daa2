/*
 * Draws a time ruler whose first tick sits at the horizontal middle of the visible area.
 * onSizeChanged fixes that origin once, records the width and runs buildTicks. buildTicks lays out
 * tick records every tickSpacing pixels up to the width, and onDraw only paints those records.
 * scaleIndex picks the seconds per tick from scaleValues, so whoever changes it must call
 * buildTicks and invalidate, as MixSeekGroupView's zoom handling does.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix;

import compat.ColorResolver;

import util.TimeFormat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import app.mix.MixSegment;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class MixScalePlateView extends View {
    /**
     * Seconds per tick, from most zoomed out (6) to most zoomed in (0.1). Index 3 (1 s) is the
     * starting value.
     */
    public final float[] scaleValues = {6,3,2,1,0.5f,0.1f};
    public Paint labelPaint;
    /**
     * Each MixSegment is reused as a tick: start is its x, end is its length in pixels, and label
     * is its text or null.
     */
    public ArrayList<MixSegment> ticks;
    public int width;
    public int centerX;
    public float tickSpacing;
    public int minorTickLength;
    public int majorTickLength;
    public int textSize;
    public int scaleIndex;

    public MixScalePlateView(Context context) {
        super(context);
        init(context);
    }

    public MixScalePlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MixScalePlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        scaleIndex = 3;
        minorTickLength = (int) TimeFormat.dpToPx(context, 8);
        majorTickLength = (int) TimeFormat.dpToPx(context, 16);
        tickSpacing = TimeFormat.dpToPx(context, 7);
        textSize = (int) TimeFormat.spToPx(context, 10);
        ticks = new ArrayList<>();
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(textSize);
        labelPaint.setStrokeWidth(TimeFormat.dpToPx(context, 1));
        // ANDing with 0xb3ffffff clears alpha bits, so the ruler is never more than about 70%
        // opaque.
        labelPaint.setColor(ColorResolver.getColor(getResources(), R.color.theme_plate, (Resources.Theme) null) & 0xb3ffffff);
    }

    public final void buildTicks() {
        ticks.clear();
        float index = centerX;
        int count = 0;
        while (index < width) {
            MixSegment segment = new MixSegment();
            segment.start = index;
            // Every 5th tick is long, and every 10th also gets a label. The label is count *
            // scaleValue seconds, rounded to whole seconds and passed in ms. Tick 10 gives 10000
            // ms at index 3 and round(1.0) * 1000 = 1000 ms at index 5.
            if (count % 5 == 0) {
                segment.end = majorTickLength;
                if (count % 2 == 0) {
                    int s = 1000;
                    segment.label = TimeFormat.formatTime((long) s * Math.round(count * scaleValues[scaleIndex]));
                }
            } else {
                segment.end = minorTickLength;
            }
            ticks.add(segment);
            index += tickSpacing;
            count++;
        }
    }

    public float getScaleValue(){
        return scaleValues[scaleIndex];
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ticks start below the room kept for text. Labels sit on a baseline minorTickLength above
        // that point, centered on their tick.
        int top = getPaddingTop() + textSize + minorTickLength;
        for (MixSegment tick : ticks) {
            canvas.drawLine(tick.start, top, tick.start, top + tick.end, labelPaint);
            if (tick.label != null) {
                canvas.drawText(tick.label, tick.start, top - minorTickLength, labelPaint);
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The origin is computed only on the first size change, from the visible width minus
        // padding. Later resizes keep it but still update the width and rebuild the ticks.
        if (centerX == 0) {
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            int w1 = rect.right - rect.left - getPaddingLeft() - getPaddingRight();
            centerX = getPaddingLeft() + w1 / 2;
        }
        width = w;
        buildTicks();
    }
}
