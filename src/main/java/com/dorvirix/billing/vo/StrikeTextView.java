/*
 * Text view that draws a slanted strike line across its text, using the text paint with a stroke
 * width of one dp converted to pixels.
 */
package com.dorvirix.billing.vo;

import util.TimeFormat;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class StrikeTextView extends AppCompatTextView {

    public StrikeTextView(Context context) {
        super(context);
        getPaint().setStrokeWidth(TimeFormat.dpToPx(getContext(), 1f));
    }
    public StrikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getPaint().setStrokeWidth(TimeFormat.dpToPx(getContext(), 1f));
    }
    public StrikeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getPaint().setStrokeWidth(TimeFormat.dpToPx(getContext(), 1f));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line runs from 22% down on the left to 78% on the right; at height 100 it goes from
        // (0, 22) to (width, 78).
        float offset = (getHeight()) * 0.22f;
        canvas.drawLine(0, offset, getWidth(), getHeight() - offset, getPaint());
    }

}
