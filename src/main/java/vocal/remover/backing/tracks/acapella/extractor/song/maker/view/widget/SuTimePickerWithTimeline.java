/*
 * Draws a horizontal timeline with a movable start handle and end handle marking a selected time
 * range, plus a round playhead showing playback progress, and turns touches into either seeking or
 * handle dragging. Positions are held in pixels and converted to time through startX, trackWidth
 * and totalSeconds, which come from onLayout and setData. A range requested before the first
 * layout is parked in pendingStartMs and pendingEndMs and applied once onLayout creates the
 * RangeSelection, so setData may be called early. Seeks go to the SeekListener2 in milliseconds,
 * and finished drags or range changes go to the PickerTimeListener2 in seconds.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import util.TimeFormat;

import picker.PickerTimeListener2;
import widgets.RangeSelection;
import widgets.SeekHandle;
import picker.SeekListener2;
import widgets.TimeClickListener2;

import media.player.TimeRange;

public class SuTimePickerWithTimeline extends View{
    public Paint paintFill;
    public float topPadding;
    public float bottomY;
    public float startX;
    public int width;
    public float handleSize;
    public float gap;
    public Paint paintText;
    public int colorProgress, colorSelected, colorTrack, colorBackground, colorSelectedLine;
    public int circleRadius;
    public float tickSize;
    public Paint paintLine;
    /**
     * Playhead position as a fraction of trackWidth, kept within 0 to 1 by
     * setProgressByTouchEvent.
     */
    public float progress;
    public float trackWidth, lineY, bottomMargin, labelPadding;
    /**
     * Timeline length in seconds; 1200 holds until setData replaces it with the duration divided
     * by 1000.
     */
    public float totalSeconds = 1200;
    public int touchSlop;
    /**
     * dragging is true while a handle owns the gesture and seeking while the playhead does;
     * seekable false turns off both grabbing the playhead and tap-to-seek.
     */
    public boolean dragging, seeking, seekable = true;
    /**
     * Created in the first onLayout, so it is null before layout; onDraw uses it without a null
     * check.
     */
    public RangeSelection rangeSelection;

    public SeekListener2 seekListener;
    public PickerTimeListener2 pickerListener;
    public long durationMs;
    /**
     * Smallest handle gap, in milliseconds, that setRange enforces; set by setData.
     */
    public int stepMs;
    /**
     * Range asked for before the first layout, replayed by onLayout.
     */
    public long pendingStartMs;
    public long pendingEndMs;

    // Limits for the selection handles
    public float minLimitX;
    /**
     * For both limits, exactly zero means unset; getMinX and getMaxX then fall back to startX and
     * to width minus startX.
     */
    public float maxLimitX;

    public SuTimePickerWithTimeline(Context context) {
        super(context);
        init();
    }

    public SuTimePickerWithTimeline(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuTimePickerWithTimeline(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // Converts an x position to seconds, rounded to four decimals
    public static float xToSeconds(SuTimePickerWithTimeline timeline, float x) {
        // Example: startX 0, trackWidth 1000, totalSeconds 60 and x 333 give 3330 * 60 = 199800,
        // which divided by 10000 is 19.98 seconds.
        return Math.round((x - timeline.startX) * 10000.0 / timeline.trackWidth * timeline.totalSeconds) / 10000.0F;
    }

    public final void init() {

        paintFill = new Paint();
        paintFill.setAntiAlias(true);
        paintFill.setDither(true);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setTextAlign(Paint.Align.CENTER);
        paintFill.setStrokeCap(Paint.Cap.BUTT);
        paintFill.setStrokeJoin(Paint.Join.ROUND);

        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setDither(true);
        paintLine.setStyle(Paint.Style.FILL);
        paintLine.setTextAlign(Paint.Align.CENTER);
        paintLine.setStrokeCap(Paint.Cap.BUTT);
        paintLine.setStrokeJoin(Paint.Join.ROUND);
        paintLine.setStrokeWidth((int) TimeFormat.dpToPx(getContext(), 2));

        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setStrokeCap(Paint.Cap.ROUND);
        paintText.setTypeface(Typeface.MONOSPACE);

        tickSize = (int) TimeFormat.dpToPx(getContext(), 10);
        circleRadius = (int) TimeFormat.dpToPx(getContext(), 6);
        labelPadding = (int) TimeFormat.dpToPx(getContext(), 13);
        bottomMargin = (int) TimeFormat.dpToPx(getContext(), 21);
        handleSize = TimeFormat.dpToPxFloat(getContext(), 13);
        gap = TimeFormat.dpToPxFloat(getContext(), 1.5f);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        Resources resources = getResources();
        colorBackground = resources.getColor(2131099804);
        colorProgress = resources.getColor(2131099728);
        colorTrack = resources.getColor(2131099750);
        colorSelectedLine = resources.getColor(2131099769);
        colorSelected = resources.getColor(2131099770);
    }

    /**
     * Returns the long millisecond duration widened to float.
     */
    public float getDurationMs() {
        return durationMs;
    }

    /**
     * Maps the start handle's pixel position to seconds by its fraction of the track; unlike
     * xToSeconds the result is not rounded.
     */
    public float getStartTime() {
        return (((float) rangeSelection.start.x - this.startX) / this.trackWidth) * this.totalSeconds;
    }

    public float getEndTime() {
        return (((float) rangeSelection.end.x - this.startX) / this.trackWidth) * this.totalSeconds;
    }

    public float getTotalDuration() {
        return totalSeconds;
    }

    public float getMinX() {
        // A limit of exactly 0 counts as unset, so a limit placed at pixel 0 also falls back to
        // startX.
        if (minLimitX == 0) {
            return this.startX;
        }
        return this.minLimitX;
    }

    public float getMaxX() {
        if (maxLimitX == 0) {
            return this.width - this.startX;
        }
        return this.maxLimitX;
    }

    public float getSelectedDuration() {
        return (((float) rangeSelection.end.x - (float) rangeSelection.start.x) / this.trackWidth) * this.totalSeconds;
    }

    public TimeRange getPlayBlock() {
        // The long cast truncates to whole milliseconds; a handle a quarter of the way along a
        // 120-second track gives 30000.
        long start = (long) (((float) rangeSelection.start.x - this.startX) / this.trackWidth * this.totalSeconds * 1000);
        long end = (long) (((float) rangeSelection.end.x - this.startX) / this.trackWidth * this.totalSeconds * 1000);
        return new TimeRange(start, end);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RangeSelection selection = rangeSelection;
        SuTimePickerWithTimeline view = selection.view;
        SeekHandle start = selection.start;
        SeekHandle end = selection.end;

        // track outside the selection
        view.paintLine.setColor(view.colorTrack);
        // The unselected track is drawn in two parts: from startX to the start handle, and from
        // the end handle to width minus startX.
        canvas.drawLine(view.startX, view.lineY, start.x, view.lineY, view.paintLine);
        canvas.drawLine(end.x, view.lineY, view.width - view.startX, view.lineY, view.paintLine);

        // selected block and its line
        view.paintFill.setColor(view.colorSelected);
        // paintFill's stroke width is the band height set in onLayout, so this line paints a
        // filled band centred on lineY; the thin line drawn over it marks the track.
        canvas.drawLine(start.x, view.lineY, end.x, view.lineY, view.paintFill);
        view.paintLine.setColor(view.colorSelectedLine);
        canvas.drawLine(start.x, view.lineY, end.x, view.lineY, view.paintLine);

        // keep the two handle labels from overlapping and inside the view
        float selectedWidth = end.x - start.x;
        float labelWidth = view.handleSize * 4.0F;
        if (selectedWidth < labelWidth) {
            // Both labels are pushed outward by the same amount so they end up labelWidth apart:
            // with handleSize 13, labelWidth is 52, and a 20-pixel selection shifts each label by
            // 16.
            float shift = (labelWidth - selectedWidth) / 2.0F;
            start.labelX = start.x - shift;
            end.labelX = end.x + shift;
        } else {
            float half = labelWidth * 0.5F;
            // A wide selection keeps the labels on their handles but at least half a label width
            // from the left and right edges of the view.
            start.labelX = Math.max(start.x, half);
            end.labelX = Math.min(end.x, view.getWidth() - half);
        }
        SeekHandle.draw(start, canvas);
        SeekHandle.draw(end, canvas);

        paintLine.setColor(colorProgress);
        // Playhead x from the progress fraction; the progress colour covers the track from the
        // start handle up to the playhead, and only when the playhead is right of it.
        float x = startX + trackWidth * progress;

        if(x > rangeSelection.start.x) {
            canvas.drawLine(x, lineY, rangeSelection.start.x, lineY, paintLine);
        }

        paintLine.setColor(colorProgress);
        // The playhead is a progress-coloured disc with a disc of half the radius in the selected
        // colour on top.
        canvas.drawCircle(x, lineY, circleRadius, paintLine);
        paintLine.setColor(colorSelected);
        canvas.drawCircle(x, lineY, circleRadius*0.5f, paintLine);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = right - left;
        topPadding = gap;
        // bottomY leaves half a tick, the bottom padding and one gap below; the band height is
        // what remains after the bottom margin, label padding, handle size and two gaps.
        bottomY = bottom - top - tickSize * 0.5f - getPaddingBottom() - topPadding;
        float height = bottomY - bottomMargin - topPadding - labelPadding - handleSize - topPadding;
        // lineY is the middle of that band, which sits below the gap, handle, gap and label
        // padding stacked from the top.
        lineY = topPadding + handleSize + topPadding + labelPadding + height * 0.5f;
        startX = getPaddingStart();
        trackWidth = width - startX - getPaddingEnd();
        paintFill.setStrokeWidth(height);
        // Only the first layout builds the selection, with handles at both track ends, and then
        // applies any range stored by setRange; later layouts leave the handle pixels unchanged.
        if(rangeSelection == null) {
            rangeSelection = new RangeSelection(this, startX, startX + trackWidth);
            setRange(pendingStartMs, pendingEndMs);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float x = ev.getX();
        boolean handled = false;
        if(MotionEvent.ACTION_DOWN == action) {
            float y = ev.getY();
            // A press within twice the circle radius of the playhead, in both x and y, grabs it;
            // this test runs before any handle test, so the playhead wins where they overlap.
            int thumbRadius = circleRadius * 2;
            if (seekable && Math.abs(y - lineY) < thumbRadius && Math.abs(globalProgress() - x) < thumbRadius) {
                seeking = true;
            } else {
                RangeSelection selection = rangeSelection;
                if (selection != null) {
                    selection.moved = false;
                    selection.labelTouched = false;
                    SuTimePickerWithTimeline view = selection.view;
                    float right = view.width;
                    float left = view.startX;
                    // downX is clamped to the range startX to width minus startX, so a drag is
                    // measured from a point on the track.
                    selection.downX = x < left ? left : Math.min(x, right - left);
                    SeekHandle start = selection.start;
                    SeekHandle end = selection.end;
                    float labelReach = view.handleSize * 4.0F;
                    // the labels sit above the track
                    boolean onLabels = y < 3.0F * view.handleSize;
                    // Label hits are tried first, start before end, only in the strip above the
                    // track; then a 30-pixel zone inside each handle; a disabled handle never
                    // matches.
                    if (onLabels && Math.abs(start.labelX - x) < labelReach && start.enabled) {
                        selection.lastX = x;
                        start.active = true;
                        selection.handleStartX = start.x;
                        end.active = false;
                        selection.labelTouched = true;
                        handled = true;
                    } else if (onLabels && Math.abs(end.labelX - x) < labelReach && end.enabled) {
                        selection.lastX = x;
                        end.active = true;
                        selection.handleStartX = end.x;
                        start.active = false;
                        selection.labelTouched = true;
                        handled = true;
                    } else if (x < start.x + 30.0F && start.enabled) {
                        start.active = true;
                        selection.handleStartX = start.x;
                        end.active = false;
                        handled = true;
                    } else if (x > end.x - 30.0F && end.enabled) {
                        end.active = true;
                        selection.handleStartX = end.x;
                        start.active = false;
                        handled = true;
                    }
                    dragging = handled;
                }
                // A press that hits nothing moves the playhead there when seekable; otherwise the
                // event goes to the default View handling.
                if (!handled) {
                    if (seekable) {
                        seeking = true;
                        setProgressByTouchEvent(x);
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    return super.onTouchEvent(ev);
                }
            }
            // Stops parents, such as scrolling containers, from taking over the gesture while the
            // playhead or a handle moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if(MotionEvent.ACTION_MOVE == action) {
            if(seeking) {
                setProgressByTouchEvent(x);
            } else {
                RangeSelection selection = rangeSelection;
                if (selection != null) {
                    if (selection.lastX != x) {
                        SuTimePickerWithTimeline view = selection.view;
                        // moved turns true once a move lies at least touchSlop from lastX, and
                        // stays true for the rest of the gesture.
                        if (!selection.moved && !(Math.abs(x - selection.lastX) < view.touchSlop)) {
                            selection.moved = true;
                        }
                        SeekHandle start = selection.start;
                        SeekHandle end = selection.end;
                        if (start.active) {
                            // The handle follows the finger's offset from downX: handleStartX 100,
                            // downX 110 and x 150 give 140, which is then capped at minGap before
                            // the end handle and raised to getMinX, so the limit wins if the two
                            // clash.
                            float newX = selection.handleStartX + x - selection.downX;
                            float maxX = end.x - selection.minGap;
                            if (newX > maxX) {
                                newX = maxX;
                            }
                            start.x = newX < view.getMinX() ? view.getMinX() : newX;
                            view.invalidate();
                            handled = true;
                        } else if (end.active) {
                            // Mirrors the start handle: at least minGap after the start handle,
                            // and at most getMaxX.
                            float newX = selection.handleStartX + x - selection.downX;
                            float minX = start.x + selection.minGap;
                            if (newX < minX) {
                                newX = minX;
                            }
                            end.x = newX > view.getMaxX() ? view.getMaxX() : newX;
                            view.invalidate();
                            handled = true;
                        }
                    } else {
                        // A move event at the same x counts as handled and only redraws.
                        handled = true;
                    }
                }
                if (!handled) {
                    return super.onTouchEvent(ev);
                } else {
                    invalidate();
                }
            }
        } else if(MotionEvent.ACTION_CANCEL == action
                || MotionEvent.ACTION_UP== action) {
            dragging = false;
            if(seeking) {
                // seeking is cleared first, so the final onSeek carries false; progress 0.5 on a
                // 120-second track reports 60000.
                seeking = false;
                invalidate();
                if(seekListener != null) {
                    seekListener.onSeek((int) (progress*totalSeconds*1000), seeking);
                }
            } else {
                RangeSelection selection = rangeSelection;
                if(selection != null) {
                    SuTimePickerWithTimeline view = selection.view;
                    if (selection.moved || selection.labelTouched) {
                        // A label tap without a real move only clears the flag and reports
                        // nothing; a drag reports both handles in seconds, with start.active third
                        // and true as the last argument, where setRange passes false.
                        if (selection.labelTouched && !selection.moved) {
                            selection.labelTouched = false;
                        } else {
                            PickerTimeListener2 listener = view.pickerListener;
                            if (listener != null) {
                                SeekHandle start = selection.start;
                                SeekHandle end = selection.end;
                                if (start.active || end.active) {
                                    listener.onTimeChanged(xToSeconds(view, start.x), xToSeconds(view, end.x), start.active, true);
                                }
                            }
                        }
                        view.invalidate();
                    }
                }
            }
        }
        return true;
    }

    private float globalProgress() {
        return this.startX + trackWidth * progress;
    }

    private void setProgressByTouchEvent(float x) {
        // Maps x to a fraction of the track and clamps it to 0 to 1, so a touch left of startX
        // gives 0 and one past the track end gives 1; the listener gets milliseconds together with
        // the current seeking flag.
        progress = (x - this.startX) / trackWidth;
        if(progress < 0) {
            progress = 0;
        }
        if(progress > 1) {
            progress = 1;
        }
        if(dragging) {
            invalidate();
        }
        else {
            invalidate();
        }
        invalidate();
        if(seekListener != null) {
            seekListener.onSeek((int) (progress*totalSeconds*1000), seeking);
        }
    }

    /**
     * Sets both active and enabled; before the first layout rangeSelection is null, so the call
     * has no effect and onLayout does not replay it.
     */
    public void setStartSelectAble(boolean isStartSelectAble) {
        if(rangeSelection != null) {
            rangeSelection.start.active = isStartSelectAble;
            rangeSelection.start.enabled = isStartSelectAble;
        }
    }

    public void setEndSelectAble(boolean isEndSelectAble) {
        if(rangeSelection != null) {
            rangeSelection.end.active = isEndSelectAble;
            rangeSelection.end.enabled = isEndSelectAble;
        }
    }

    public void setSeekAble(boolean seekAble) {
        seekable = seekAble;
    }

    public void setOnTimeClickListener(TimeClickListener2 timeClickListener) {

    }

    /**
     * stepMs becomes 500 for durations over one second and half the duration otherwise, so 800 ms
     * gives 400.
     */
    public void setData(long startTime, long endTime, long duration) {
        this.durationMs = duration;
        if (duration > 1000) {
            stepMs = 500;
        } else {
            stepMs = (int) (duration / 2);
        }
        this.totalSeconds = (float) (duration / 1000f);
        setRange(startTime, endTime);
    }

    public void setRange(long startTime, long endTime) {
        if (rangeSelection == null) {
            // Before layout there is no track width to convert with, so the times wait for
            // onLayout.
            pendingStartMs = startTime;
            pendingEndMs = endTime;
        } else {
            float minms = this.stepMs;
            // Minimum handle gap in pixels; stepMs 500, durationMs 120000 and trackWidth 960 give
            // 4. Relies on durationMs and totalSeconds having been set by setData.
            float stepXDuration = (minms / (float) this.durationMs) * this.trackWidth;
            float actualDuration = this.totalSeconds;
            float timeInTrak = trackWidth;

            long lstartTime = startTime * 1000;
            // Milliseconds times 1000, divided by the seconds and rounded, then divided by a
            // million, give the track fraction: 30000 ms of 120 s gives 30000000 / 120 = 250000,
            // then 0.25, so the handle sits a quarter of the track from this.startX.
            float startSecond = Math.round(lstartTime / actualDuration);
            float startSecondMili = startSecond / 1000000;
            float startX = (startSecondMili * timeInTrak) + this.startX;
            long lendTime = endTime * 1000;
            float endSecond = Math.round(lendTime / actualDuration);
            float endSecondMili = endSecond / 1000000;
            float endX = (endSecondMili * timeInTrak) + this.startX;
            // The start is checked against the requested end; the end is then checked against
            // the new start.
            if (startX + stepXDuration > endX) {
                // The start is checked against the requested end; if they are closer than one gap
                // it is pulled left to one gap before the end.
                startX = Math.max(0,endX - stepXDuration);
            }
            rangeSelection.start.x = startX;

            float endMinX = rangeSelection.start.x + stepXDuration;
            if(endX < endMinX) {
                // The end is pushed right to one gap after the start, but no further than the
                // track end.
                endX = Math.min(trackWidth + this.startX,endMinX);
            }
            rangeSelection.end.x = endX;
            invalidate();
            if (pickerListener != null && trackWidth > 0) {
                // Reports the applied range in seconds with false as the last argument; skipped
                // while the track width is still zero.
                pickerListener.onTimeChanged(((rangeSelection.start.x - this.startX) / trackWidth) * actualDuration, ((rangeSelection.end.x - this.startX) / trackWidth) * actualDuration, true, false);
            }
        }
    }

    public void setLimitRang(int start, int end) {
        // Limits come in milliseconds and become pixels through the current layout: start 30000 of
        // durationMs 120000 on a 960-pixel track at startX 20 gives 260. A negative start or an
        // end past durationMs pins that side to the track end.
        if (start < 0) {
            minLimitX = this.startX;
        } else {
            minLimitX = this.startX + ((float) start / durationMs) * trackWidth;
        }

        if (end > durationMs) {
            maxLimitX = this.width - this.startX;
        } else {
            maxLimitX = this.startX + ((float) end / durationMs) * trackWidth;
        }

    }

    public void setOnSeekChangeListener(SeekListener2 seekChangeListener) {
        seekListener = seekChangeListener;
    }

    public void setPickerTimeListener(PickerTimeListener2 pickerListener) {
        this.pickerListener = pickerListener;
    }
}
