/*
 * Draws a horizontal scroll bar for a RecyclerView: a translucent white track between two margins
 * and a solid white thumb. The thumb's length and position scale with the recycler's visible width
 * and its scroll range. onSizeChanged sets the geometry from the view height. updateIndicator
 * derives the scale and the thumb width from the view width and the stored recycler sizes.
 * setupWithRecyclerView reads those sizes, or waits for a layout listener while the recycler has
 * no width yet, and adds a scroll listener.
 */
package com.dorvirix.musiclib.view;

import app.player.listener.ProgressScrollListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollIndicatorsView extends View {
    public float indicatorWidth;
    public float indicatorOffset;
    public int recyclerWidth, scrollRange;
    /**
     * Pixels of track per pixel of recycler scroll.
     */
    public float scrollScale;
    public Paint paint;
    public RecyclerView recyclerView;
    public int centerY, marginX, endX;

    public ScrollIndicatorsView(Context context) {
        super(context);
        initPaint();

    }

    public ScrollIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ScrollIndicatorsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void updateIndicator() {
        // Example: view width 300 and marginX 10 give a 280 px track; scrollRange 1400 and
        // recyclerWidth 700 give a scale of 0.2 and a thumb 140 px long. A scrollRange of 0 makes
        // the float divisions give Infinity or NaN instead of throwing.
        float viewWidth = getWidth() - marginX * 2;
        scrollScale = viewWidth / scrollRange;
        indicatorWidth = recyclerWidth / (float) scrollRange * viewWidth;
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(0x70ffffff);
        // The stroke width equals the view height, so the round caps stick out h/2 past each end
        // and reach the view edges.
        canvas.drawLine(marginX, centerY, endX, centerY, paint);

        paint.setColor(Color.WHITE);
        canvas.drawLine(indicatorOffset, centerY, indicatorOffset + indicatorWidth, centerY, paint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Half the height serves as the vertical centre and as the side inset, which matches the
        // cap radius.
        centerY = h / 2;
        marginX = h / 2;

        endX = w - h / 2;

        paint.setStrokeWidth(h);

        // Runs on the recycler sizes read earlier; those refreshed below are applied again there.
        updateIndicator();

        if (recyclerView != null) {

            recyclerWidth = recyclerView.getWidth();
            scrollRange = recyclerView.computeHorizontalScrollRange();
            updateIndicator();
            // The thumb is placed only if it has not been placed yet; for example, a scroll offset
            // of 200 at scale 0.2 with marginX 10 gives 50.
            if (recyclerWidth > 0 && indicatorOffset == 0f) {
                indicatorOffset = recyclerView.computeHorizontalScrollOffset() * scrollScale + marginX;
                invalidate();
            }
        }
    }

    public void setupWithRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) return;

        this.recyclerView = recyclerView;
        // Reset so that onSizeChanged places the thumb again from the new recycler's current
        // offset.
        indicatorOffset = 0f;

        recyclerWidth = recyclerView.getWidth();
        scrollRange = recyclerView.computeHorizontalScrollRange();
        if (recyclerWidth <= 0) {
            // The recycler has not been laid out yet, so its sizes are read on its first layout
            // and on every later one.
            recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // The scroll range depends on the new width, so both are read again.
                recyclerWidth = right - left;
                scrollRange = recyclerView.computeHorizontalScrollRange();
                updateIndicator();
                invalidate();
            });
        } else {
            updateIndicator();
        }
        recyclerView.addOnScrollListener(new ProgressScrollListener(this, 0));

        invalidate();
    }

}
