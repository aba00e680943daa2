/*
 * Draws a timeline track: two horizontal lines, ticks with optional time labels, marker icons, and
 * a red cursor at the current fraction. Ticks (NamedWeight) and marks (FloatRange) hold fractions,
 * and layoutTicks and layoutMarks turn them into pixel positions. This happens whenever the size
 * or the data changes, and always after contentWidth is set. While hideLabel is false, the cursor
 * is split around a time label computed from the owning AudioProgressView's duration. scheduleHide
 * posts hideTask one second later.
 */
package com.dorvirix.recorder.view;

import app.dispatch.ActionRunnable;

import util.TimeFormat;

import resources.DrawableLoader;
import compat.ResourceDefaults;

import app.math.range.FloatRange;
import app.math.range.NamedWeight;
import range.ProgressTitleShowable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class MyProgressView extends View {

    public int dotRadius;
    public int tickHeight;
    public Paint linePaint;

    public float topY;
    public float startX;
    public float textY;
    public Paint textPaint;

    public ArrayList tableItems;

    public float textSize;
    public Paint cursorPaint;

    public int progressX;
    public float progress;
    public ProgressTitleShowable titleShowAble;
    public Drawable marker;
    public int markerSize;
    public ArrayList markItems;

    public MyProgressView(Context context) {
        super(context);
        init();
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // The view starts with the label hidden, so the cursor is drawn as one continuous line.
        hideLabel = true;
        tableItems = new ArrayList<>();
        markItems = new ArrayList<>();
        Context context = getContext();
        textSize = TimeFormat.spToPx(context, 14);
        dotRadius = (int) TimeFormat.dpToPx(context, 6);
        tickHeight = (int) TimeFormat.dpToPx(context, 12);
        // The 12sp value is the tick text size and also offsets the label baseline.
        final float dp = TimeFormat.spToPx(context, 12);
        // topY is 1dp and is reused as the track line's stroke width.
        topY = TimeFormat.dpToPx(context, 1);
        textY = topY + tickHeight + 0.8F * dp;
        final int ABABAB = getResources().getColor(R.color.progress_view_color);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(topY);
        linePaint.setColor(ABABAB);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dp);
        textPaint.setColor(ABABAB);
        textPaint.setTextAlign(Paint.Align.CENTER);
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStrokeWidth(TimeFormat.dpToPx(context, 1.5F));
        cursorPaint.setColor(Color.RED);
        cursorPaint.setTextSize(textSize);
        cursorPaint.setTextAlign(Paint.Align.CENTER);
        // The default margin is half the width of a wide time string, so labels centred on the end
        // ticks fit. setTableItems replaces it.
        startX = textPaint.measureText("000:00") / 2;
    }

    public int contentWidth;
    public int lineHeight;

    public final void layoutTicks() {
        // contentWidth excludes the margin on both sides. For example, a width of 600 with startX
        // 30 gives 540.
        contentWidth = (int) (getWidth() - startX * 2);
        // Space for the cursor dot is left below the bottom line.
        lineHeight = (int) (getHeight() - topY - dotRadius);
        for (Object tableItem : tableItems) {
            NamedWeight t = (NamedWeight) tableItem;
            // rank is the tick's x in pixels. For example, weight 0.5 gives 540 * 0.5 + 30 = 300.
            t.rank = (int) (contentWidth * t.weight + startX);
        }
    }

    public final void layoutMarks() {
        for (Object markItem : markItems) {
            final FloatRange floatRange = (FloatRange) markItem;
            // Each marker is shifted left by 16% of its size from its exact x. Before the first
            // size change contentWidth is 0, so every mark sits near startX.
            floatRange.index = (int) (contentWidth * floatRange.value + startX - markerSize * 0.16F);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw rect
        final float bottomY = topY + lineHeight;
        canvas.drawLine(startX, topY, startX + contentWidth, topY, linePaint);
        canvas.drawLine(startX, bottomY, startX + contentWidth, bottomY, linePaint);

        // draw ticks
        int up;
        float rank;
        for (Object tk : tableItems) {
            NamedWeight tick = (NamedWeight) tk;
            // Unlabelled ticks are short, at dotRadius; labelled ones reach tickHeight and get
            // their text below.
            if (tick.label == null) {
                up = dotRadius;
            } else {
                up = tickHeight;
                canvas.drawText(tick.label, tick.rank, textY, textPaint);
            }
            rank = tick.rank;
            canvas.drawLine(rank, topY, rank, topY + up, linePaint);
            rank = tick.rank;
            // Each tick is mirrored upward from the bottom line by dotRadius.
            canvas.drawLine(rank, bottomY, rank, bottomY - dotRadius, linePaint);
        }

        // draw marks
        for (Object markItem : markItems) {
            FloatRange mark = (FloatRange) markItem;
            canvas.save();
            // The marker's bottom edge rests on the bottom line. marker is non-null here because
            // mark items are only added in setMarkItems, which loads it.
            canvas.translate(mark.index, topY + lineHeight - markerSize);
            marker.draw(canvas);
            canvas.restore();
        }

        // draw progress
        if (hideLabel) {
            canvas.drawLine(progressX, topY, progressX, topY + lineHeight, cursorPaint);
        } else if (titleShowAble != null) {
            // With the label shown, the first cursor segment runs 2 textSize down. The second
            // resumes 2 textSize lower, and the label baseline sits in that gap at about 3.33
            // textSize.
            canvas.drawLine(progressX, topY, progressX, topY + 2 * textSize, cursorPaint);

            // leave a gap for the time label between the two cursor segments
            canvas.drawLine(progressX, 2 * textSize + (topY + 2 * textSize), progressX, topY + lineHeight, cursorPaint);
            // titleShowAble must be an AudioProgressView. The shown time is its duration
            // multiplied by the clamped progress.
            String text = TimeFormat.formatTime((long) (((AudioProgressView) titleShowAble).duration * progress));
            canvas.drawText(text, progressX, topY + 2 * textSize + 1.33F * textSize, cursorPaint);
        }
        canvas.drawCircle(progressX, topY + lineHeight, dotRadius, cursorPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        layoutTicks();
        layoutMarks();
        // The cursor is re-placed after the layout recompute, using the new contentWidth.
        progressX = (int) (progress * contentWidth + startX);
    }

    public void setTableItems(ArrayList<NamedWeight> items, String last) {
        if (!TextUtils.isEmpty(last)) {
            // The margin becomes half the end label's width, so an hour-format label widens both
            // sides. An empty label keeps the old margin.
            startX = textPaint.measureText(last) / 2;
        }
        tableItems.clear();
        tableItems.addAll(items);
        layoutTicks();
        layoutMarks();
        invalidate();
    }

    public void setMarkItems(ArrayList<FloatRange> markItems) {
        this.markItems.clear();
        this.markItems.addAll(markItems);
        // The marker drawable is loaded once and sized to a 10dp square.
        if (marker == null) {
            Resources res = getResources();
            Object defaults = ResourceDefaults.value;
            int iconResId = R.drawable.marker_green;
            marker = DrawableLoader.load(res, iconResId, null);
            final int i = (int) TimeFormat.dpToPx(getContext(), 10);
            markerSize = i;
            marker.setBounds(0, 0, i, i);
        }
        layoutMarks();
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
        // The clamp matches the other views. The pixel position uses the last contentWidth.
        progressX = (int) (this.progress * contentWidth + startX);
        invalidate();
    }

    public void setProgressTitleShowAble(ProgressTitleShowable progressTitleShowAble) {
        this.titleShowAble = progressTitleShowAble;
    }

    /**
     * Init the handler if necessary,
     * and delay to hide the label.
     */
    public final void scheduleHide() {
        if (handler == null) {
            handler = new Handler();
        }
        if (hideTask == null) {
            hideTask = new ActionRunnable(this, 8);
        }
        // Removing before posting restarts the one-second timer, so repeated calls keep the label
        // visible until a second after the last one.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, 1000L);
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getProgressX() {
        return this.progressX;
    }

    public float getStartX() {
        return startX;
    }

    public Handler handler;
    public boolean hideLabel;
    public ActionRunnable hideTask;
}
