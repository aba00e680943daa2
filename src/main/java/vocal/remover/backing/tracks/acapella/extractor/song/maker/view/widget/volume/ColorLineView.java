/*
 * Draws 15 rounded vertical bars that step up in height across the view, painting the first
 * activeCount each in its own color and the rest in idleColor. initView builds the color table and
 * one RectF per bar. onLayout places every RectF inside the padding and follows RTL, while onDraw
 * only paints them, so the bars have no size before the first layout. setProgress sets the lit
 * count and redraws.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.volume;

import compat.ColorResolver;
import compat.ResourceDefaults;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorLineView extends View {

    public RectF[] segments;
    public int[] colors;
    public int idleColor;
    public int activeCount;
    public Paint paint;
    public float cornerRadius;

    public ColorLineView(Context context) {
        super(context);
        initView();
    }

    public ColorLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        colors = new int[]{
                -13526017, -12415489, -11174401, -10128641, -8953091,
                -7777281, -6600705, -5621505, -4898839, -4438062,
                -3519304, -2796898, -2796898, -1417617, -760490,
        };
        segments = new RectF[colors.length];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new RectF();
        }
        Resources resources = getResources();
        Object defaults = ResourceDefaults.DEFAULT;
        idleColor = ColorResolver.getColor(resources, 2131099809, null);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < activeCount; i++) {
            paint.setColor(colors[i]);
            canvas.drawRoundRect(segments[i], cornerRadius, cornerRadius, paint);
        }
        for (int i = activeCount; i < segments.length; i++) {
            paint.setColor(idleColor);
            canvas.drawRoundRect(segments[i], cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int startX = getPaddingStart();
        int startY = getPaddingTop();
        int endX = right - left - getPaddingEnd();
        int endY = bottom - top - getPaddingBottom();

        // Bars are spaced evenly; each bar is 7/18 of a step wide and rises step by step.
        float ratio = 7 / 18f;
        // With no padding and 518 px of width, 518 / 14.389 gives 36 px per step and a bar width
        // of 14, so the last bar ends at 14 * 36 + 14 = 518 exactly.
        int width = (int) ((endX - startX) / (segments.length - 1 + ratio));

        int w = (int) (width * 7 / 18.0f);

        int h = (int) ((endY - startY) * 0.777f);
        // Bar tops step up by ht from 77.7% of the content height. For 100 px with no padding, h =
        // 77 and ht = 5, so bar 0's top is at 77 and bar 14's at 7, and all bars end at endY.
        int ht = h / (segments.length - 1);

        boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        for (int i = 0; i < segments.length; i++) {
            // In RTL the same offsets are measured from the right edge, so bar 0 sits at the
            // right.
            int x = isRtl ? (right - left - startX - (i * width + w)) : (startX + i * width);
            segments[i].set(x, h - i * ht + startY, x + w, endY);
        }
        cornerRadius = w * 0.5f + 1;
    }

    public void setProgress(float progress) {
        // The value is truncated: 0.5 lights 7 of the 15 bars, and any value of 1 or more lights
        // all 15.
        activeCount = Math.min((int) (progress * segments.length), segments.length);
        invalidate();
    }

}
