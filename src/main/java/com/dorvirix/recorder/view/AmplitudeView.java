/*
 * Draws live amplitude as vertical bars read from a ring buffer of shorts, one bar per fixed
 * spacing across the view. On each layout, onLayout works out the bar count, vertical centre and
 * level scale, and sizes the buffer to barCount + 1 slots. A start request made before the first
 * layout is parked in startPending and carried out once the buffer exists. Starting sets drawing
 * and posts updateTask on the view's handler. setMaxLevel changes how sample values map to bar
 * height.
 */
package com.dorvirix.recorder.view;

import app.dispatch.ActionRunnable;

import util.TimeFormat;

import app.buffer.IndexedTable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class AmplitudeView extends View {
    public static final int DEFAULT_VALUE = 0;

    public IndexedTable sampleBuffer;
    public short maxLevel;
    public Paint paint;
    public Handler handler;

    public boolean drawing;
    public float maxHeight;
    public float levelScale;
    public int centerY;

    public float barSpacing;
    public long startTime;

    public int startX;
    public int barCount;
    public float scrollOffset;

    public int step;
    public short level;

    public AmplitudeView(Context context) {
        super(context);
        init();
    }

    public AmplitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmplitudeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // Bars sit 4dp apart, and the stroke is two fifths of that spacing, so about 1.6dp wide.
        barSpacing = TimeFormat.dpToPx(getContext(), 4);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.editor_wave_color));
        paint.setStrokeWidth(barSpacing / 5F * 2F);
        handler = new Handler();
        // updateTask is posted from onLayout only when a pending start is carried out.
        updateTask = new ActionRunnable(this, 7);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawing) {
            // scrollOffset moves every bar sideways from the left padding edge.
            float left = startX + scrollOffset;
            // The loop draws barCount + 1 bars, one per buffer slot, so the modulo below wraps at
            // most once.
            for (int i = 0; i < barCount + 1; i++) {
                float x = i * barSpacing + left;
                // read the ring buffer starting at its current head
                short[] samples = (short[]) sampleBuffer.data;
                // The half-height is (sample * scale + scale) / 2. For example, with levelScale 2
                // and sample 10 it is (20 + 2) / 2 = 11, so the bar is 22px tall. Zero samples
                // still draw a stub of scale / 2. If levelScale is still 0, the height is 0.
                float h = (samples[(sampleBuffer.start + i) % samples.length] * levelScale + levelScale) / 2;

                // Each bar is symmetric about centerY.
                canvas.drawLine(x, centerY - h, x, centerY + h, paint);
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int hPadding = getPaddingTop() + getPaddingBottom();
        int wPadding = getPaddingStart() + getPaddingEnd();

        int height = bottom - top - hPadding;
        int width = right - left - wPadding;

        startX = getPaddingStart();
        centerY = height / 2 + getPaddingTop();
        // levelScale maps maxLevel to maxHeight. A full-level sample therefore gets a half-height
        // near maxHeight / 2, so its bar spans about 80% of the content height.
        maxHeight = 0.8F * height;

        // Tính số lượng bar có thể hiển thị
        barCount = (int) (width / barSpacing + 0.5F);

        // The guard avoids dividing by zero. levelScale keeps its old value, starting at 0, until
        // maxLevel is positive.
        if (maxLevel > 0) {
            levelScale = maxHeight / maxLevel;
        }

        // The first layout creates the buffer. start is the read head and index holds the slot
        // count.
        if (sampleBuffer == null) {
            int size = barCount + 1;
            IndexedTable table = new IndexedTable(0);
            table.start = 0;
            table.index = size;
            table.data = new short[size];
            sampleBuffer = table;
            // A start requested before layout is deferred to this point, since onDraw needs the
            // buffer.
            if (startPending) {
                startPending = false;
                drawing = true;
                startTime = System.currentTimeMillis();
                handler.post(updateTask);
            }
        } else {
            // Cập nhật lại buffer nếu cần
            int size = barCount + 1;
            // The buffer is reallocated only when the bar count changes. Doing so discards the old
            // samples and resets the head to 0.
            if (size != sampleBuffer.index) {
                sampleBuffer.start = 0;
                sampleBuffer.index = size;
                sampleBuffer.data = new short[size];
            }
        }
    }

    public void setMaxLevel(short maxLevel) {
        this.maxLevel = maxLevel;
        // If this is called before the first layout, maxHeight is still 0 and the scale becomes 0.
        // The next onLayout recomputes it.
        if (maxLevel > 0) {
            levelScale = maxHeight / maxLevel;
        }
    }

    public boolean startPending;
    public ActionRunnable updateTask;
}
