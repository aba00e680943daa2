package com.dorvirix.android.donate.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Shows the time left of a sale countdown: duration minus the time since startTime (on the
 * elapsedRealtime clock), as mm:ss.cc below one hour and hh:mm:ss.cc above, redrawn every 10 ms.
 * At zero it is finished, stops counting and runs the onFinish given to tick; setting stopped ends
 * it early without onFinish.
 */
public class CountingDownTextView extends AppCompatTextView {
    public boolean counting;
    public boolean running;
    public boolean finished;
    /** Set to stop the countdown where it is; onFinish then never runs. */
    public boolean stopped;
    public long startTime;
    private long duration;
    private Runnable ticker;

    public CountingDownTextView(Context context) {
        super(context);
    }

    public CountingDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountingDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Starts redrawing the time left; onFinish runs once it reaches zero. */
    public void tick(final Function0<Unit> onFinish) {
        counting = true;
        finished = false;
        stopped = false;
        removeCallbacks(ticker);
        ticker = new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    counting = false;
                    running = false;
                    return;
                }
                long left = duration - (SystemClock.elapsedRealtime() - startTime);
                if (left <= 0) {
                    left = 0;
                    finished = true;
                }
                long seconds = left / 1000;
                if (left < 3600000) {
                    setText(String.format("%02d:%02d.%02d", seconds / 60, seconds % 60, (left % 1000) / 10));
                } else {
                    setText(String.format("%02d:%02d:%02d.%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60, (left % 1000) / 10));
                }
                if (!finished) {
                    postDelayed(this, 10);
                } else {
                    counting = false;
                    running = false;
                    if (onFinish != null) {
                        onFinish.invoke();
                    }
                }
            }
        };
        post(ticker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(ticker);
    }
}
