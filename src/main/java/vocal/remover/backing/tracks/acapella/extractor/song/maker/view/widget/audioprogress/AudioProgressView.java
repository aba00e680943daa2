/*
 * Layers a waveform under a timeline progress view and keeps both at the same playback fraction,
 * from 0 to 1. setDuration builds the time labels and places marker positions on the timeline.
 * setProgress(long) maps a playback position to a fraction unless the user is holding the cursor.
 * onTouchEvent lets the user drag the cursor when the touch starts near it, or tap to jump. Each
 * touch switches the progress view to its labelled cursor, and scheduleRefresh switches it back to
 * a plain cursor after a delay.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.audioprogress;

import util.TimeFormat;

import app.chord.view.WaveManagerHolder;
import app.model.LabeledValue;
import app.model.Metrics;
import timeline.ProgressTitleShowAble;
import timeline.SeekChangeListener;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;



import java.util.ArrayList;
import java.util.Iterator;

public class AudioProgressView extends FrameLayout implements ProgressTitleShowAble {
    public MyProgressView progressView;
    public WaveView waveView;

    public float touchDownX;
    public boolean touching;
    public boolean grabbed;
    public long duration;
    public float progress;

    public AudioProgressView(Context context) {
        super(context);
        initViews();
    }

    public AudioProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AudioProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        progressView = new MyProgressView(getContext());
        addView(progressView, new FrameLayout.LayoutParams(-1, -1));
        progressView.setProgressTitleShowAble(this);
        waveView = new WaveView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        // The waveform is inset by the progress view's startX on both sides, so its bars line up
        // with the track; the margin is read once here.
        lp.rightMargin = (int) progressView.getStartX();
        lp.leftMargin = lp.rightMargin;
        // Index 0 places the waveform behind the progress view in drawing order.
        addView(waveView, 0, lp);
    }

    private int getContentWidth() {
        return progressView.getContentWidth();
    }

    private float getProgressX() {
        return progressView.getProgressX();
    }

    /**
     * Clamps to 0..1 before passing the value to both child views.
     */
    private void setProgress(float val) {
        if (val < 0.0f) {
            this.progress = 0.0f;
        } else if (val > 1.0f) {
            this.progress = 1.0f;
        } else {
            this.progress = val;
        }
        setViewProgress(this.progress);
    }

    public WaveView getWaveView() {
        return this.waveView;
    }

    /**
     * An unchanged duration returns early, so the markers are not reapplied in that case. Labels
     * are the start, an unlabelled tick at a quarter, a labelled middle, a tick at three quarters,
     * and the end. For 185000 ms: half = 92 s, fraction about 0.497, ticks near 0.249 and 0.749.
     * Under 2 s there is only the start, a tick at 0.5, and the end.
     */
    public void setDuration(long totalMs, ArrayList<Long> markers) {
        if (this.duration == totalMs) {
            return;
        }
        int internalDuration = (int) (totalMs / 1000);
        this.duration = totalMs;
        ArrayList<LabeledValue> labels = new ArrayList<>();
        // Durations of an hour or more get an hours field in the start label.
        if (internalDuration < 3600) {
            labels.add(0, new LabeledValue("00:00", 0.0f));
        } else {
            labels.add(0, new LabeledValue("00:00:00", 0.0f));
        }
        // The middle time is rounded down to whole seconds, so its fraction can fall slightly
        // below 0.5.
        int halfSeconds = internalDuration / 2;
        if (halfSeconds > 0) {
            long halfMs = halfSeconds * 1000L;
            float halfFraction = (float) ((double) halfMs / totalMs);
            labels.add(1, new LabeledValue(null, halfFraction / 2.0f));
            labels.add(2, new LabeledValue(TimeFormat.formatTime(halfMs), halfFraction));
            labels.add(3, new LabeledValue(null, halfFraction + ((1.0f - halfFraction) / 2.0f)));
        } else {
            labels.add(1, new LabeledValue(null, 0.5f));
        }
        String formatted = TimeFormat.formatTime(totalMs);
        labels.add(new LabeledValue(formatted, 1.0f));

        this.progressView.setTableItems(labels, formatted);
        setPoints(markers);
    }

    public void setOnSeekBarChangeListener(SeekChangeListener listener) {
    }

    public void setPath(String path) {
        WaveManagerHolder.waveManager.loadWave(waveView, path, true);
    }

    /**
     * Each marker becomes the fraction point / duration, so duration must already be set;
     * setDuration sets it before calling this.
     */
    public void setPoints(ArrayList<Long> points) {
        ArrayList<Metrics> items = new ArrayList<>();
        if (points != null) {
            Iterator<Long> iter = points.iterator();
            while (iter.hasNext()) {
                long point = iter.next();
                float scaleValue = (float) point / duration;
                Metrics item = new Metrics();
                item.scale = scaleValue;
                items.add(item);
            }
        }
        progressView.setMarkItems(items);
    }

    /**
     * While a touch that grabbed the cursor is in progress, player updates are ignored so the
     * cursor keeps following the finger.
     */
    public void setProgress(long positionMs) {
        if (touching && grabbed) {
            return;
        }
        setProgress((float) (positionMs / ((double) duration)));
    }

    private void setViewProgress(float val) {
        waveView.setProgress(val);
        progressView.setProgress(val);
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Actions 0, 1, 2 and 3 are MotionEvent's down, up, move and cancel.
        if (action == 0) {
            // Stops parent views from intercepting the gesture while a finger is down.
            requestDisallowInterceptTouchEvent(true);
            touching = true;
            touchDownX = event.getX();
            // cancel any pending refresh of the progress view
            Handler handler = progressView.handler;
            if (handler != null) {
                Runnable refreshTask = progressView.refreshTask;
                if (refreshTask != null) {
                    handler.removeCallbacks(refreshTask);
                }
            }
            // Turning off plain mode makes the progress view draw the cursor with the time text.
            progressView.showPlainProgress = false;
            // The cursor counts as grabbed only if the touch lands within startX pixels of it
            // horizontally.
            grabbed = Math.abs(touchDownX - getProgressX()) < progressView.getStartX();
        } else if (action == 2) {
            if (grabbed) {
                // A move only previews on the child views; the progress field is unchanged, so the
                // offset stays measured from the down point. For example, a 500 px track, 50 px
                // moved and progress 0.2 show 0.3.
                setViewProgress(((float) ((event.getX() - touchDownX))) / ((float) getContentWidth()) + progress);
            }
        } else if (action == 1) {
            requestDisallowInterceptTouchEvent(false);
            touching = false;
            if (grabbed) {
                // On release, the dragged offset is committed and then clamped through
                // setProgress.
                this.progress = (((float) (event.getX() - touchDownX))) / ((float) getContentWidth()) + progress;
                setProgress(progress);
            } else {
                // An ungrabbed touch jumps only when it is released at exactly the x where it
                // started, measured from the track start. For example, startX 20, width 500 and a
                // tap at 270 give 0.5. Any movement just schedules the refresh and returns.
                if (event.getX() == touchDownX) {
                    this.progress = ((event.getX() - progressView.getStartX()) / getContentWidth());
                    setProgress(progress);
                } else {
                    progressView.scheduleRefresh();
                    return true;
                }
            }
            this.progressView.scheduleRefresh();
        } else if (action == 3) {
            requestDisallowInterceptTouchEvent(false);
            touching = false;
            this.progressView.scheduleRefresh();
        }
        return true;
    }
}
