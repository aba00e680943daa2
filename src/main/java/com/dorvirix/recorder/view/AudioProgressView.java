/*
 * Stacks a WaveView behind a MyProgressView and keeps both at the same playback fraction from 0 to
 * 1. Touches drive seeking. A drag that starts near the cursor moves it live and commits on
 * release. A tap elsewhere jumps to the tapped spot, while a drag elsewhere only schedules the
 * label to hide. setDuration builds the time ticks and re-maps marker points. setProgress(long)
 * turns milliseconds into a fraction, except while the user is dragging the cursor. setPath hands
 * waveform loading for the wave view to the shared wave manager.
 */
package com.dorvirix.recorder.view;

import util.TimeFormat;

import app.math.range.FloatRange;
import app.math.range.NamedWeight;
import range.ProgressTitleShowable;

import app.chord.view.WaveManagerHolder;

import seek.OnSeekChangeListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class AudioProgressView extends FrameLayout implements ProgressTitleShowable {

    public WaveView waveView;
    public MyProgressView progressView;

    public AudioProgressView(Context context) {
        super(context);
        init();
    }

    public AudioProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        progressView = new MyProgressView(getContext());
        addView(progressView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressView.setProgressTitleShowAble(this);
        waveView = new WaveView(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The wave is inset by the progress view's startX on both sides, so its bars line up with
        // the track between the tick margins.
        params.leftMargin = params.rightMargin = (int) progressView.getStartX();
        // Index 0 places the wave beneath the progress view in drawing order.
        addView(waveView, 0, params);
    }

    public WaveView getWaveView() {
        return waveView;
    }


    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // This keeps ancestors from stealing the gesture, for example a scrolling container,
            // while the finger is down.
            requestDisallowInterceptTouchEvent(true);
            seeking = true;
            touchDownX = event.getX();
            // cancel a pending hide and keep the label shown while touching
            if (progressView.handler != null && progressView.hideTask != null) {
                progressView.handler.removeCallbacks(progressView.hideTask);
            }
            progressView.hideLabel = false;
            // The thumb counts as touched when the press lands within startX pixels of the cursor
            // horizontally.
            touchOnThumb = Math.abs(touchDownX - getProgressX()) < progressView.getStartX();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (touchOnThumb) {
                // progress is not changed while moving; only the views preview it. For example,
                // progress 0.25 plus a 50px move over a width of 500 previews 0.35.
                setViewProgress(progress + (event.getX() - touchDownX) / getContentWidth());
            }
        } else if (action == MotionEvent.ACTION_UP) {
            requestDisallowInterceptTouchEvent(false);
            seeking = false;
            if (touchOnThumb) {
                // The drag is committed to progress only on release.
                progress += (event.getX() - touchDownX) / getContentWidth();
            } else {
                // Off the thumb, any horizontal movement is treated as a swipe and no seek
                // happens.
                if (event.getX() != touchDownX) {
                    progressView.scheduleHide();
                    return true;
                }
                // A tap maps x to a fraction after removing the left margin. For example, startX
                // 20, x 270 and width 500 give 0.5.
                progress = (event.getX() - progressView.getStartX()) / getContentWidth();
            }
            setProgress(progress);
            progressView.scheduleHide();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            requestDisallowInterceptTouchEvent(false);
            seeking = false;
            progressView.scheduleHide();
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }


    private int getContentWidth() {
        return progressView.getContentWidth();
    }

    private float getProgressX() {
        return progressView.getProgressX();
    }

    private void setViewProgress(float progress) {
        waveView.setProgress(progress);
        progressView.setProgress(progress);
    }


    public long duration;

    public void setDuration(long duration, ArrayList<Long> points) {
        // An unchanged duration skips the work, including setPoints.
        if (this.duration == duration)
            return;
        this.duration = duration;

        // Seconds are truncated. The first label below uses the hour format once the duration
        // reaches 3600 seconds.
        final int full = (int) (duration / 1000L);
        ArrayList<NamedWeight> ticks = new ArrayList<>();
        ticks.add(new NamedWeight(full >= 60 * 60 ? "00:00:00" : "00:00", 0));
        final int half = full / 2;
        if (half > 0) {
            long halfMs = half * 1000L;
            // The middle tick sits on a whole second. For example, 125000ms gives 125s, so the
            // half is 62s = 62000ms. That places it at 0.496, with unlabelled ticks at 0.248 and
            // 0.748.
            float center = (float) ((double) halfMs / duration);

            float left = center / 2;
            ticks.add(new NamedWeight(null, left));

            ticks.add(new NamedWeight(TimeFormat.formatTime(halfMs), center));

            float right = ((1 - center) / 2 + center);
            ticks.add(new NamedWeight(null, right));
        } else {
            // Under two seconds, the half is 0 and only an unlabelled tick at 0.5 is added.
            ticks.add(new NamedWeight(null, 0.5F));
        }
        String end = TimeFormat.formatTime(duration);
        ticks.add(new NamedWeight(end, 1));
        // Passing the end label lets the progress view size its side margins from that label's
        // width.
        progressView.setTableItems(ticks, end);

        // Points are converted only after the new duration is stored, because setPoints divides by
        // it.
        setPoints(points);
    }

    public void setPath(String path) {
        WaveManagerHolder.waveManager.loadWave(waveView, path, true);
    }

    public boolean seeking;
    public float progress;
    public boolean touchOnThumb;
    public float touchDownX;

    /**
     * Clamps to 0..1, as the child views do.
     */
    private void setProgress(float progress) {
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 1) {
            this.progress = 1;
        } else {
            this.progress = progress;
        }
        setViewProgress(this.progress);
    }

    public void setOnSeekBarChangeListener(OnSeekChangeListener listener) {

    }

    public void setProgress(long progress) {
        // External updates are dropped during a thumb drag so playback does not fight the finger.
        if (seeking && touchOnThumb) {
            return;
        }
        // A duration of 0 makes the quotient infinite, which clamps to 1, or NaN when progress is
        // also 0.
        setProgress((float) (progress / (double) (duration)));
    }

    public void setPoints(ArrayList<Long> points) {
        ArrayList<FloatRange> retRanges = new ArrayList<>();
        if (points != null) {
            for (Long point : points) {
                // Each point in ms becomes a fraction of the duration. For example, 30000 of
                // 120000 gives 0.25.
                float prog = (float) point / duration;
                FloatRange range = new FloatRange();
                range.value = prog;
                retRanges.add(range);
            }
        }
        progressView.setMarkItems(retRanges);
    }
}
