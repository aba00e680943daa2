/*
 * Draws a timeline: lines at the top and bottom of the track, ticks and time labels from
 * tableItems, marker drawables from markItems, and a cursor at the current progress. Each item
 * caches its pixel x (LabeledValue.index, Metrics.count), which is recomputed from its fraction
 * whenever the size, the labels or the markers change. The cursor has two modes: a plain line, or
 * a line with a gap holding the current time, which is read from the AudioProgressView title
 * listener. scheduleRefresh returns to the plain mode one second after the last call.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.audioprogress;

import compat.DrawableResolver;
import util.TimeFormat;

import app.model.LabeledValue;
import app.model.Metrics;
import timeline.ProgressTitleShowAble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;



import java.util.ArrayList;
import java.util.Iterator;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class MyProgressView extends View {
    /**
     * handler and refreshTask are created on first use by scheduleRefresh; AudioProgressView
     * cancels refreshTask when a touch starts.
     */
    public Handler handler;
    public float progress;
    public Runnable refreshTask;
    public boolean showPlainProgress;
    public ProgressTitleShowAble titleListener;
    public Paint textPaint;
    public Drawable markDrawable;
    public Paint cursorPaint;
    /**
     * progressX is the cursor's pixel x, startX + progress * trackWidth, truncated.
     */
    public int progressX;
    public int markSize;
    public int tickHeight;
    public int largeTickHeight;
    public float textSize;
    public Paint linePaint;
    public float top;
    public float textBaseline;
    /**
     * startX is half the width of a label; the track is inset by it on both sides, so labels
     * centred at 0 and 1 stay inside the view.
     */
    public float startX;
    public int trackWidth;
    public int trackHeight;
    public ArrayList markItems;
    public ArrayList tableItems;

    public MyProgressView(Context context) {
        super(context);
        initPaints();
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MyProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Each marker's x is trackWidth * scale + startX - 0.16 * markSize. For example, a 500 px
     * track, scale 0.4, startX 20 and markSize 30 give 215. markSize stays 0 until the first
     * setMarkItems call.
     */
    public final void updateMarkPositions() {
        Iterator it = markItems.iterator();
        while (it.hasNext()) {
            Metrics metrics = (Metrics) it.next();
            metrics.count = (int) ((trackWidth * metrics.scale) + startX - (markSize * 0.16f));
        }
    }

    /**
     * Also recomputes trackWidth and trackHeight from the current view size, so it must run before
     * updateMarkPositions, which reads trackWidth. A 540 px view with startX 20 gives a 500 px
     * track.
     */
    public final void updateTablePositions() {
        trackWidth = (int) (getWidth() - (startX * 2.0f));
        trackHeight = (int) ((getHeight() - top) - tickHeight);
        Iterator it = tableItems.iterator();
        while (it.hasNext()) {
            LabeledValue item = (LabeledValue) it.next();
            item.index = (int) ((trackWidth * item.value) + startX);
        }
    }

    /**
     * Each call restarts the one-second timer, so only the last call's task runs. The no-argument
     * Handler binds to the calling thread's Looper, so the first call must come from a thread that
     * has one, normally the UI thread.
     */
    public final void scheduleRefresh() {
        if (handler == null) {
            handler = new Handler();
        }
        if (refreshTask == null) {
            refreshTask = () -> { showPlainProgress = true; invalidate(); };
        }
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000L);
    }

    public final void initPaints() {
        // The view starts with the plain cursor.
        this.showPlainProgress = true;
        this.tableItems = new ArrayList<>();
        this.markItems = new ArrayList<>();
        this.textSize = TimeFormat.spToPx(getContext(), 14.0f);
        this.tickHeight = (int) TimeFormat.dpToPx(getContext(), 6.0f);
        this.largeTickHeight = (int) TimeFormat.dpToPx(getContext(), 12.0f);
        float smallTextSize = TimeFormat.spToPx(getContext(), 12.0f);
        float strokeWidth = TimeFormat.dpToPx(getContext(), 1.0f);
        this.top = strokeWidth;
        // Labels sit below the tall top ticks, with the baseline 0.8 of the small text size
        // further down.
        this.textBaseline = (strokeWidth + this.largeTickHeight) + (smallTextSize * 0.8f);
        int color = getResources().getColor(R.color.colorDiv);
        Paint paint = new Paint();
        this.linePaint = paint;
        paint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(strokeWidth);
        this.linePaint.setColor(color);
        Paint paint2 = new Paint();
        this.textPaint = paint2;
        paint2.setAntiAlias(true);
        this.textPaint.setTextSize(smallTextSize);
        this.textPaint.setColor(color);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        Paint paint3 = new Paint();
        this.cursorPaint = paint3;
        paint3.setAntiAlias(true);
        this.cursorPaint.setStrokeWidth(TimeFormat.dpToPx(getContext(), 1.5f));
        this.cursorPaint.setColor(-65536);
        this.cursorPaint.setTextSize(this.textSize);
        cursorPaint.setTextAlign(Paint.Align.CENTER);
        // This default inset comes from a sample label; setTableItems replaces it with the width
        // of the real end label.
        startX = this.textPaint.measureText("000:00") / 2.0f;
    }

    public int getContentWidth() {
        return this.trackWidth;
    }

    public int getProgressX() {
        return this.progressX;
    }

    public float getStartX() {
        return this.startX;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float trackStart = this.top;
        float trackBottom = trackStart + this.trackHeight;
        canvas.drawLine(this.startX, trackStart, this.startX + this.trackWidth, trackStart, this.linePaint);
        canvas.drawLine(this.startX, trackBottom, this.startX + this.trackWidth, trackBottom, this.linePaint);
        Iterator it = this.tableItems.iterator();
        while (it.hasNext()) {
            LabeledValue item = (LabeledValue) it.next();
            int tickHeight = this.tickHeight;
            // Labelled items get a tall tick and their text at the top, while every item gets a
            // short tick up from the bottom line.
            if (item.label == null) {
                tickHeight = this.tickHeight;
            } else {
                tickHeight = this.largeTickHeight;
                canvas.drawText(item.label, item.index, textBaseline, this.textPaint);
            }
            canvas.drawLine(item.index, this.top, item.index, this.top + tickHeight, this.linePaint);
            canvas.drawLine(item.index, trackBottom, item.index, trackBottom - this.tickHeight, this.linePaint);
        }
        for (Metrics metrics : (ArrayList<Metrics>) markItems) {
            canvas.save();
            float markX = metrics.count;
            // Each marker is drawn with its bottom edge on the track's bottom line.
            canvas.translate(markX, (this.top + this.trackHeight) - this.markSize);
            this.markDrawable.draw(canvas);
            canvas.restore();
        }
        if (this.showPlainProgress) {
            float progressX = this.progressX;
            float trackTop = this.top;
            canvas.drawLine(progressX, trackTop, progressX, trackTop + this.trackHeight, this.cursorPaint);
        } else if (this.titleListener != null) {
            // leave a gap in the cursor line for the time text
            float titleBottom = this.top + (this.textSize * 2.0f);
            float progressX2 = this.progressX;
            float trackTop = this.top;
            canvas.drawLine(progressX2, trackTop, progressX2, titleBottom, this.cursorPaint);
            float progressX3 = this.progressX;
            canvas.drawLine(progressX3, (this.textSize * 2.0f) + titleBottom, progressX3, this.top + this.trackHeight, this.cursorPaint);
            // The shown time is the total duration times the progress, so this cast requires the
            // title listener to be an AudioProgressView.
            canvas.drawText(TimeFormat.formatTime((long) (((AudioProgressView) this.titleListener).duration * this.progress)), progressX, (this.textSize * 1.33f) + titleBottom, this.cursorPaint);
        }
        // The circle on the bottom line, with radius tickHeight, is drawn in both cursor modes.
        canvas.drawCircle(this.progressX, this.top + this.trackHeight, this.tickHeight, this.cursorPaint);
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTablePositions();
        updateMarkPositions();
        // The cursor x is recomputed because trackWidth may have changed with the size.
        this.progressX = (int) (this.startX + (this.progress * trackWidth));
    }

    /**
     * Copies the given markers into this view's own list. The drawable is loaded and sized to 10
     * dp on the first call only.
     */
    public void setMarkItems(ArrayList<Metrics> items) {
        markItems.clear();
        markItems.addAll(items);
        if (markDrawable == null) {
            markDrawable = DrawableResolver.getDrawable(getResources(), R.drawable.bg_aud_cut, null);
            this.markSize = (int) TimeFormat.dpToPx(getContext(), 10.0f);
            markDrawable.setBounds(0, 0, this.markSize, this.markSize);
        }
        updateMarkPositions();
        invalidate();
    }

    public void setProgress(float v) {
        if (v < 0.0f) {
            this.progress = 0.0f;
        } else {
            if (v > 1.0f) {
                this.progress = 1.0f;
            } else {
                this.progress = v;
            }
        }
        this.progressX = (int) (this.startX + (this.progress * this.trackWidth));
        invalidate();
    }

    public void setProgressTitleShowAble(ProgressTitleShowAble titleShowAble) {
        this.titleListener = titleShowAble;
    }

    public void setTableItems(ArrayList<LabeledValue> items, String text) {
        // A non-empty text resets the inset to half its width, which is why both the label and the
        // marker positions are recomputed after it.
        if (!TextUtils.isEmpty(text)) {
            startX = textPaint.measureText(text) / 2.0f;
        }
        tableItems.clear();
        tableItems.addAll(items);
        updateTablePositions();
        updateMarkPositions();
        invalidate();
    }
}
