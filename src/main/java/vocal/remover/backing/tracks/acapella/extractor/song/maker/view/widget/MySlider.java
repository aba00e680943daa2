/*
 * Extends the Material slider to show an A-B repeat range. setRepeatMarkers stores the two
 * positions in slider value units, swaps the active track tint to an accent color and invalidates.
 * onDraw then paints a translucent A-to-B band beneath the stock slider, a segment in the original
 * active color from the track start toward A, and labelled marker ticks on top. valueToX turns
 * values into pixels for every one of these drawings. The overridden value and range setters keep
 * valueFrom ≤ value ≤ valueTo by dropping or rejecting calls that would break that order.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import compat.ColorResolver;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.slider.Slider;

import util.TimeFormat;

public class MySlider extends Slider {
    /**
     * Paint for the marker ticks and dots drawn by drawMarker; its fill style, round cap, 2dp
     * stroke and accent color are set in initPaints.
     */
    public final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Translucent accent paint for the A-to-B band that onDraw paints before the stock slider
     * draws over it.
     */
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel sizes converted from dp once in initPaints: a tick extends markerHalfLength above and
     * below the track center, labels sit labelOffset above the tick top, and markerRadius is the
     * dot at the tick center.
     */
    public int markerHalfLength;
    public int labelOffset;
    public int markerRadius;
    public int accentColor;

    /**
     * Values are in slider units and go through valueToX against valueFrom/valueTo; any negative
     * or NaN input to setRepeatMarkers is stored as -1.
     */
    public float repeatStart = -1f, repeatEnd = -1f; // -1f: 未设置标记
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the segment from the track start toward A; setRepeatMarkers gives it the original
     * active tint color, and onDraw switches it to the accent color only briefly.
     */
    public final Paint repeatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set when an A marker first arrives and reset to null when A is cleared; it holds the active
     * track tint that was in force before the accent swap so it can be put back.
     */
    public ColorStateList savedActiveTintList;

    public MySlider(Context context) {
        super(context);
        initPaints(context);
    }

    public MySlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public MySlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Called by each constructor after the superclass constructor has run, so getTrackHeight and
     * the resources are ready.
     */
    public final void initPaints(Context context) {
        markerHalfLength = (int) TimeFormat.dpToPx(context, 8);
        labelOffset = (int) TimeFormat.dpToPx(context, 3);
        markerRadius = (int) TimeFormat.dpToPx(context, 2);
        accentColor = ColorResolver.resolveColor(context, 2131099728);
        // 针对 Marker
        markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        markerPaint.setStrokeCap(Paint.Cap.ROUND);
        markerPaint.setStrokeWidth((int) TimeFormat.dpToPx(context, 2));
        markerPaint.setColor(accentColor);
        // 针对跨区间 Marker
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        // The band is at least 2dp thick even when the slider track is thinner.
        trackPaint.setStrokeWidth(Math.max(getTrackHeight(), (int) TimeFormat.dpToPx(context, 2)));
        // 0.45 opacity: 0.45 × 255 = 114.75, rounded to alpha 115, keeping the accent's red, green
        // and blue.
        int alpha = Math.round(Math.max(0, Math.min(1f, 0.45f)) * 255);
        trackPaint.setColor(Color.argb(alpha, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor)));
        // RepeatPaint
        repeatPaint.setStyle(Paint.Style.FILL);
        repeatPaint.setStrokeCap(Paint.Cap.ROUND);
        // LabelPaint
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(accentColor);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Label size is 10sp, so it follows the user's font scale.
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));

    }

    @Override
    public final void onDraw(Canvas canvas) {
        // 1. 先画 A-B 区间（Slider 随后在其上绘制）
        boolean hasMarker = repeatStart >= 0f || repeatEnd >= 0f;
        if (hasMarker) {
            float from = getValueFrom();
            float to = getValueTo();
            float range = to - from;
            // A zero or negative range would divide by zero in valueToX, so no band is drawn.
            if (!(range <= 0)) {
                float centerY = getHeight() * 0.5f;
                // The band needs A. When B is still -1 and valueFrom is not below -1, valueToX
                // clamps it to the track start, so the band runs from A back to the start.
                if (repeatStart >= 0f) {
                    float startX = valueToX(repeatStart, from, range);
                    float endX = valueToX(repeatEnd, from, range);
                    canvas.drawLine(startX, centerY, endX, centerY, trackPaint);
                }
            }
        }
        // 2. 再调用 Slider 默认绘制
        super.onDraw(canvas);
        // 3. 画 A/B 标记线和周围的填充线或空蓝线
        float from = getValueFrom();
        float to = getValueTo();
        float range = to - from;
        // Same guard for the overlay, which is drawn after the stock slider so it lies on top.
        if (range <= 0) return;
        float centerY = getHeight() * 0.5f;

        if (repeatStart >= 0f) {
            if (repeatEnd >= 0f) {
                // Both markers set: cover the track from its start up to the smaller of A and B in
                // the original active color, then mark B. A's marker is drawn below for every case
                // where A is set.
                float xStart = valueToX(from, from, range);
                float xEnd = valueToX(Math.min(repeatStart, repeatEnd), from, range);
                canvas.drawLine(xStart, centerY, xEnd, centerY, repeatPaint);

                float xB = valueToX(repeatEnd, from, range);
                drawMarker(canvas, xB, centerY, "B");
            } else {
                // 只有 A：画灰区 [from, A)
                float current = getValue();
                // Only A set: the segment stops at A once the thumb has passed it, otherwise it
                // stops at the thumb.
                if (current > repeatStart) {
                    // 当前值已经超过 A，灰线到 A 即可
                    float xStart = valueToX(from, from, range);
                    float xA = valueToX(repeatStart, from, range);
                    canvas.drawLine(xStart, centerY, xA, centerY, repeatPaint);
                } else {
                    // 当前值在 A 之前：灰线 from -> 当前
                    float xGrayStart = valueToX(from, from, range);
                    float xCurrent = valueToX(getValue(), from, range);
                    canvas.drawLine(xGrayStart, centerY, xCurrent, centerY, repeatPaint);
                    // 用强调色画剩余的轨道
                    float trackEndX = xCurrent + getThumbRadius() + repeatPaint.getStrokeWidth() / 2f;
                    float xA_remain = valueToX(repeatStart, from, range);
                    if (xA_remain - trackEndX > getThumbRadius() / 2f) {
                        repeatPaint.setColor(accentColor);
                        canvas.drawLine(trackEndX, centerY, xA_remain, centerY, repeatPaint);
                        // Put the original active color back so later draws of the segment use it
                        // again.
                        if (savedActiveTintList != null) {
                            repeatPaint.setColor(savedActiveTintList.getDefaultColor());
                        }
                    }
                }
            }
            // 画 A 的标签
            float xA = valueToX(repeatStart, from, range);
            drawMarker(canvas, xA, centerY, "A");
        }


    }

    public final void drawMarker(Canvas canvas, float x, float centerY, String text) {
        // The label baseline sits labelOffset above the tick top but never higher than paddingTop
        // plus the text size, keeping the text inside the view on short sliders.
        float labelY = Math.max(getPaddingTop() + labelPaint.getTextSize(), centerY - markerHalfLength - labelOffset);
        canvas.drawLine(x, centerY - markerHalfLength, x, centerY + markerHalfLength, markerPaint);
        canvas.drawCircle(x, centerY, markerRadius, markerPaint);
        canvas.drawText(text, x, labelY, labelPaint);
    }

    /**
     * Maps a slider value to an x pixel between the track side paddings, clamping to the track
     * ends and mirroring for right-to-left layouts. Example: width 300, side padding 20, from 0,
     * range 100, value 25 gives 20 + 260 × 0.25 = 85, or 20 + 260 × 0.75 = 215 in RTL. range must
     * be positive, which the callers check.
     */
    public final float valueToX(float value, float from, float range) {
        int trackInset = getTrackSidePadding();
        float width = getWidth();
        float trackStart = trackInset;
        float trackWidth = width - (2 * trackInset);

        float ratio = Math.max(0, Math.min(1, (value - from) / range));
        boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (isRtl) ratio = 1 - ratio;

        return trackStart + (trackWidth * ratio);
    }

    public void setRepeatMarkers(float startFraction, float endFraction) {
        // The negated test also turns NaN into -1.
        if (!(startFraction >= 0f)) startFraction = -1f;
        if (!(endFraction >= 0f)) endFraction = -1f;
        // Unchanged markers skip the tint work and the redraw.
        if (this.repeatStart == startFraction && this.repeatEnd == endFraction) return;
        if (startFraction >= 0) {
            // First time A is set: remember the current active tint, switch the active track to
            // the accent color, and give repeatPaint the track thickness and the original active
            // color.
            if (savedActiveTintList == null) {
                savedActiveTintList = getTrackActiveTintList();
                setTrackActiveTintList(ColorStateList.valueOf(accentColor));
                float trackHeight = getTrackHeight();
                repeatPaint.setStrokeWidth(trackHeight);
                int originalActiveColor = savedActiveTintList.getDefaultColor();
                repeatPaint.setColor(originalActiveColor);
            }
        } else if (savedActiveTintList != null) {
            setTrackActiveTintList(savedActiveTintList);
            savedActiveTintList = null;
        }
        this.repeatStart = startFraction;
        this.repeatEnd = endFraction;
        invalidate();
    }

    @Override
    public void setValue(float value) {
        // Out-of-range values are dropped silently and the current value stays.
        if (value < getValueFrom() || value > getValueTo()) return;
        super.setValue(value);
    }

    @Override
    public void setValueFrom(float valueFrom) {
        // Both checks keep valueFrom ≤ value ≤ valueTo; a breaking call throws instead of changing
        // anything.
        if (valueFrom > getValueTo()) {
            throw new IllegalStateException("valueFrom(" + valueFrom + ") must smaller than valueTo(" + getValueTo() + ")");
        }
        if (valueFrom > getValue()) {
            throw new IllegalStateException("valueFrom(" + valueFrom + ") must smaller than value(" + getValue() + ")");
        }
        super.setValueFrom(valueFrom);
    }

    @Override
    public void setValueTo(float valueTo) {
        if (valueTo < getValueFrom()) {
            throw new IllegalStateException("valueTo(" + valueTo + ") must bigger than valueFrom(" + getValueFrom() + ")");
        }
        if (valueTo < getValue()) { // 当 valueTo 比现有 value 更小，先调整 value
            setValue(valueTo);
            // Example: range 0–100, value 80, setValueTo(50) moves the value to 50 first, so this
            // check passes and the range then shrinks. The value has to move before valueTo does,
            // or it would lie outside the new range.
            if (valueTo < getValue()) {
                throw new IllegalStateException("valueTo(" + valueTo + ") must bigger than value(" + getValue() + ")");
            }
        }
        super.setValueTo(valueTo);
    }
}
