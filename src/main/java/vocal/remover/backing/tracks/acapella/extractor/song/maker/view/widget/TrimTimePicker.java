/*
 * Draws a horizontal trim timeline: one or more ranges, each with a start and end handle, plus a
 * vertical playback line. Time maps to x linearly as x = paddingStart + seconds / totalDuration *
 * timelineWidth. setData fills in totalDuration and onLayout fills in paddingStart and
 * timelineWidth, so onLayout re-runs setData whenever that geometry changes. onTouchEvent either
 * drags the playback line, reported through onSeek in milliseconds, or grabs a handle of the
 * selected block (chunkDownTest) and moves it (chunkMovementTest), passing 0..1 fractions to the
 * wave view's setRang. In JUMP mode the blocks come from JoinItem spans, and tapping one seeks to
 * its start.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import androidx.core.content.res.ResourcesCompat;

import compat.EditorCommitter;

import app.ui.listener.TrimAudioListener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import picker.RangeHandle;
import picker.PickerTimeListener3;
import picker.RangeListener;
import picker.SeekListener3;
import picker.SelectedItemListener;
import picker.ModeListener;

import java.util.ArrayList;
import java.util.List;

import media.player.TimeRange;
import util.TimeFormat;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.JoinItem;

public class TrimTimePicker extends View {
    /**
     * Length of the timeline in seconds; setData sets it to the duration divided by 1000.
     */
    public float totalDuration = 1200;
    /**
     * Position in blocks of the block that handles act on, or -1 for none; JUMP mode starts at -1.
     */
    public int selectedIndex = 0;

    public enum Mode {SAVE, DELETE, JUMP}

    /**
     * Duration passed to setData in milliseconds; setData returns early when it is given the same
     * value again.
     */
    public long durationMs;
    /**
     * Smallest gap in milliseconds kept between the two handles by setCurrentTime.
     */
    public int offsetMs;
    public RangeListener rangeListener;
    public PickerTimeListener3 pickerTimeListener;
    public ModeListener timeClickListener;
    public SeekListener3 seekListener;
    public Mode mode = Mode.SAVE;
    /**
     * Last list given to setData, kept so onLayout can rebuild block pixels after a size change.
     */
    public List items;
    /**
     * seeking is true while the playback line is being dragged; handleTouched is true from a
     * touch-down that grabbed a handle until UP or CANCEL.
     */
    public boolean seeking, seekable, handleTouched;
    public int viewWidth;
    public float paddingStart, timelineWidth, contentHeight;
    public ArrayList blocks;
    /**
     * progress is the playback position as a 0..1 fraction of timelineWidth; minX and maxX are
     * pixel limits for handle drags, where 0 means no limit.
     */
    public float handleSize, progress, textSize, minX, maxX;
    public Paint linePaint, textPaint;
    public Drawable startIcon, endIcon;
    public int touchSlop;

    public TrimTimePicker(Context context) {
        super(context);
        init();
    }

    public TrimTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrimTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // Converts an x position to seconds, rounded to four decimals
    public static float xToTime(TrimTimePicker picker, float x) {
        // Example: paddingStart 20, timelineWidth 600, totalDuration 120 and x 170 gives 150 / 600
        // * 120 = 30.0 seconds.
        return Math.round((x - picker.paddingStart) * 10000.0 / picker.timelineWidth * picker.totalDuration) / 10000.0F;
    }

    /**
     * Replaces all blocks with one block per item, converting millisecond start and length to
     * pixels. With totalDuration 120 s, timelineWidth 600 and paddingStart 20, an item starting at
     * 30000 ms and lasting 15000 ms spans x 170 to 245.
     */
    private void setItems(List<JoinItem> value) {
        if (value == null) return;
        // Nothing is selected after a rebuild, because the old index may not exist in the new
        // list.
        this.selectedIndex = -1;
        blocks.clear();
        if (!value.isEmpty()) {
            for (JoinItem s : value) {
                float startPos = s.getStart() / 1000f / totalDuration;
                startPos *= timelineWidth;
                startPos += paddingStart;
                float endPos = s.getDuration() / 1000f / totalDuration;
                endPos *= timelineWidth;
                endPos += startPos;
                TrimTimePickerDragHelper block = new TrimTimePickerDragHelper(this, startPos, endPos);
                // activePointer is set to the list position, so findBlockIndex can return it as an
                // index for getBlockAt.
                block.activePointer = blocks.size();
                blocks.add(block);
            }
        }

        invalidate();
    }

    private void setProgressByTouchEvent(float x) {
        // Clamps the fraction to 0..1 so a finger outside the timeline pins the line to an end.
        progress = (x - paddingStart) / timelineWidth;
        if (progress < 0.0f) progress = 0.0f;
        if (progress > 1.0f) progress = 1.0f;
        updateSelectionForProgress(progress);
        invalidate();
        if (seekListener != null) {
            ((TrimAudioListener) seekListener).onSeek((int) (progress * totalDuration * 1000.0f), seeking);
        }
    }

    /**
     * Acts only in JUMP mode and returns whether x falls inside a block. Tapping a new block seeks
     * to its start but leaves selectedIndex as it is; tapping empty space clears the selection.
     */
    public final boolean selectItemAt(float value) {
        if (Mode.JUMP == mode) {
            int oldIndex = selectedIndex;
            int index = findBlockIndex(value);
            if (oldIndex != index) {
                if (index == -1) {
                    selectedIndex = index;
                    invalidate();
                } else {
                    TrimTimePickerDragHelper block = getBlockAt(index);
                    if (block != null && seekListener != null) {
                        // The block start is converted from pixels to seconds, then multiplied by
                        // 1000 for onSeek.
                        int pos = (int) (1000 * (pixelToMs(block.startThumb.pos - paddingStart)));
                        ((TrimAudioListener) seekListener).onSeek(pos, false);
                    }
                }

            }
            return index != -1;
        }
        return false;
    }

    /**
     * Returns null for -1 or any out-of-range index, so callers can pass selectedIndex without
     * checking it first.
     */
    public final TrimTimePickerDragHelper getBlockAt(int index) {
        if (index > -1 && blocks.size() > index) {
            return (TrimTimePickerDragHelper) blocks.get(index);
        }
        return null;
    }

    /**
     * Returns the index of the first block whose handle positions contain the value, bounds
     * included, or -1 when no block does.
     */
    public final int findBlockIndex(float value) {
        for (TrimTimePickerDragHelper block : ((ArrayList<TrimTimePickerDragHelper>) blocks)) {
            if (value >= block.startThumb.pos && value <= block.endThumb.pos) {
                return block.activePointer;
            }
        }
        return -1;
    }

    public final void init() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTypeface(Typeface.MONOSPACE);

        blocks = new ArrayList<>();
        // The handle size is truncated to whole pixels; onDraw and the touch tests scale it.
        handleSize = (int) TimeFormat.dpToPx(getContext(), 6);
        textSize = TimeFormat.spToPx(getContext(), 13);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        Resources resources = getResources();
        lineColor = resources.getColor(R.color.primary, null);
        startIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_print, null);
        endIcon = ResourcesCompat.getDrawable(resources, R.drawable.album_down, null);
        textPaint.setStrokeWidth((int) TimeFormat.dpToPx(getContext(), 2));

        // boundsRect itself is held in the list, so the set call in onLayout updates the rectangle
        // the exclusion call sends.
        exclusionRects.add(boundsRect);
    }

    /**
     * While a handle is held, the JUMP selection is left alone, so scrubbing cannot switch to a
     * different block in the middle of a drag.
     */
    public final void updateSelectionForProgress(float progress) {
        if (handleTouched) {
            invalidate();
            return;
        }

        if (Mode.JUMP == mode) {
            // Converts the fraction back to x so it can be compared with the handle pixel
            // positions.
            int i = findBlockIndex(timelineWidth * progress + paddingStart);
            if (selectedIndex != i) selectedIndex = i;
        }

        invalidate();
    }

    /**
     * Scales a pixel distance by totalDuration, so the result is in seconds; callers multiply by
     * 1000 when they need milliseconds.
     */
    public final float pixelToMs(float f) {
        f = f / timelineWidth * totalDuration;
        return f;
    }

    public float getDurationMs() {
        return durationMs;
    }

    public float getEndTime() {
        TrimTimePickerDragHelper block = getBlockAt(selectedIndex);
        // With no selected block, the range is taken to end at the full length.
        return block != null ? pixelToMs(block.endThumb.pos - paddingStart) : totalDuration;
    }

    public float getMaxX() {
        // A maxX of 0 means no limit was set, so the drag limit falls back to the right edge minus
        // the start padding.
        return maxX == 0 ? viewWidth - paddingStart : maxX;
    }

    public float getMinX() {
        // A minX of 0 means no limit was set, so the drag limit falls back to the timeline start.
        return minX == 0 ? paddingStart : minX;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Converts every block's handles to a millisecond range, in list order; the fractional part is
     * truncated.
     */
    public List<TimeRange> getPlayBlocks() {
        ArrayList<TimeRange> list = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            TrimTimePickerDragHelper block = getBlockAt(i);
            if (block != null) {
                long startMs = (long) (1000 * pixelToMs(block.startThumb.pos - paddingStart));
                long endMs = (long) (1000 * pixelToMs(block.endThumb.pos - paddingStart));
                list.add(new TimeRange(startMs, endMs));
            }
        }
        return list;
    }

    public int getSelectedCount() {
        return blocks.size();
    }

    /**
     * Sum in seconds of the block widths, measured between the handle positions.
     */
    public float getSelectedDuration() {
        float selectedDuration = 0;
        for (TrimTimePickerDragHelper block : ((ArrayList<TrimTimePickerDragHelper>) blocks)) {
            selectedDuration += pixelToMs(block.endThumb.pos - block.startThumb.pos);
        }
        return selectedDuration;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public float getStartTime() {
        TrimTimePickerDragHelper block = getBlockAt(selectedIndex);
        return block != null ? pixelToMs(block.startThumb.pos - paddingStart) : 0;
    }

    public float getTotalDuration() {
        return totalDuration;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float endMpX, startMpX, w, offset, ltx;
        for (TrimTimePickerDragHelper block : ((ArrayList<TrimTimePickerDragHelper>) blocks)) {
            // In JUMP mode only the selected block gets handles; in the other modes every block is
            // drawn.
            if (Mode.JUMP != mode || selectedIndex == block.activePointer) {
                endMpX = block.endThumb.pos;
                startMpX = block.startThumb.pos;
                w = endMpX - startMpX;
                // Space the pair of handles needs: nine handle sizes. With handleSize 12 px that
                // is 108 px.
                offset = blockHideSizeMultiplier * handleSize;
                if (offset > w) {
                    // Block is narrower than the handles: spread them apart around it
                    offset = (offset - w) / 2;
                    block.startThumb.drawX = startMpX - offset;
                    block.endThumb.drawX = endMpX + offset;
                } else {
                    // Half the handle space, used to keep the handles fully inside the view: the
                    // start is drawn at least 54 px from the left and the end at most 54 px from
                    // the right.
                    offset = 0.5f * handleSize * blockHideSizeMultiplier;
                    block.startThumb.drawX = Math.max(startMpX, offset);
                    block.endThumb.drawX = Math.min(block.endThumb.pos, getWidth() - offset);
                }
                RangeHandle.draw(block.startThumb, canvas);
                RangeHandle.draw(block.endThumb, canvas);
            }
        }
        if (progress >= 0.0f) {
            // The playback line uses textPaint, whose stroke width init sets to 2 dp, and runs
            // from the top to contentHeight.
            ltx = paddingStart + (timelineWidth * progress);
            textPaint.setColor(lineColor);
            canvas.drawLine(ltx, 0.0f, ltx, contentHeight, textPaint);
        }
    }

    public int lineColor;
    /**
     * Width of both handles together, counted in handle sizes; onDraw compares it with the block
     * width.
     */
    private static final float blockHideSizeMultiplier = 9;

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The rectangle is in local coordinates, so it starts at 0,0 whatever the view's position
        // in its parent is.
        boundsRect.set(0, 0, right - left, bottom - top);
        // Keep system gestures from taking over drags inside the view
        if (Build.VERSION.SDK_INT >= 29) {
            EditorCommitter.setExclusionRects(this, exclusionRects);
        }

        viewWidth = right - left;
        float h = bottom - top;
        h -= getPaddingBottom();
        // contentHeight leaves out the bottom padding; the playback line and the touch band end
        // there.
        contentHeight = h;
        // The old geometry is saved so the code below can tell whether block pixels have to be
        // recomputed.
        float oldPaddingStart = paddingStart, oldTimelineWidth = timelineWidth;
        paddingStart = getPaddingStart();
        timelineWidth = viewWidth - paddingStart - getPaddingEnd();
        linePaint.setStrokeWidth(contentHeight);

        // SAVE and DELETE modes need a block to drag, so with none a block covering the whole
        // timeline is added and selected.
        if (blocks.isEmpty() && Mode.JUMP != mode) {
            selectedIndex = 0;
            TrimTimePickerDragHelper block = new TrimTimePickerDragHelper(this, paddingStart, timelineWidth + paddingStart);
            block.activePointer = blocks.size();
            blocks.add(block);
        }

        // Re-apply pending data now that the size is known
        List tmp1 = items;
        if (tmp1 != null && (timelineWidth != oldTimelineWidth || paddingStart != oldPaddingStart)) {
            long tmp2 = durationMs;
            // setData returns early when the duration is unchanged, so it is zeroed to force a
            // rebuild. This matters when setData ran before the first layout, because
            // timelineWidth was still 0 then and every block sat at paddingStart.
            durationMs = 0;
            setData(tmp1, tmp2);
        }
    }

    /**
     * One-element list passed on API 29 and up so system gestures do not take drags inside the
     * view.
     */
    public final ArrayList<Rect> exclusionRects = new ArrayList<>(1);
    public final Rect boundsRect = new Rect();

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // getAction is compared directly with the action constants, so only the single-pointer
        // values match.
        int actionMasked = event.getAction();
        float x = event.getX();

        if (MotionEvent.ACTION_DOWN == actionMasked) {
            float y = event.getY();
            // The playback line can be grabbed only in a middle band: below three text heights,
            // where the handle icons sit, and above five handle sizes from the content bottom.
            if (seekable && y > textSize * 3.0f && y < contentHeight - handleSize * 5.0f) {
                float lx = (paddingStart + (timelineWidth * progress));
                // A hit counts within two handle sizes either side of the line.
                if (Math.abs(lx - x) < handleSize * 2.0f) {
                    seeking = true;
                    // Stops parents such as scroll containers from taking over the gesture once
                    // this view owns it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }

            TrimTimePickerDragHelper block = getBlockAt(selectedIndex);
            boolean handled = false;
            if (block != null) {
                handled = chunkDownTest(block, x, y);
                handleTouched = handled;
            }

            if (handled) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                // A touch that grabs no handle first tries to pick a JUMP block. Only if that
                // fails and seeking is allowed does the line jump to the finger.
                if (!selectItemAt(x) && seekable) {
                    seeking = true;
                    setProgressByTouchEvent(x);
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                } else return super.onTouchEvent(event);
            }

        } else if (MotionEvent.ACTION_MOVE == actionMasked) {
            // While seeking, every move repositions the playback line and reports an onSeek.
            if (seeking) {
                setProgressByTouchEvent(x);
            } else {
                TrimTimePickerDragHelper block = getBlockAt(selectedIndex);
                boolean handled = false;
                // No block, or a false result from chunkMovementTest, hands the event to the base
                // View.
                if (block != null) handled = chunkMovementTest(block, x);
                if (handled) {
                    invalidate();
                } else {
                    return super.onTouchEvent(event);
                }
            }
        } else if (MotionEvent.ACTION_UP == actionMasked || MotionEvent.ACTION_CANCEL == actionMasked) {
            // handleTouched is cleared first, so updateSelectionForProgress can change the JUMP
            // selection again.
            handleTouched = false;
            if (seeking) {
                seeking = false;
                invalidate();
                if (seekListener != null) {
                    ((TrimAudioListener) seekListener).onSeek((int) (progress * totalDuration * 1000.0f), seeking);
                }
            } else {
                TrimTimePickerDragHelper block = getBlockAt(selectedIndex);
                if (block != null) {
                    TrimTimePickerDragHelper.updateDragging(block, x);
                    if (block.dragging && rangeListener != null) {
                        // Handle positions are turned into 0..1 fractions of the timeline width
                        // before they reach the wave view.
                        float leftPin = (block.startThumb.pos - paddingStart) / timelineWidth;
                        float rightPin = (block.endThumb.pos - paddingStart) / timelineWidth;
                        ((TrimAudioListener) rangeListener).activity.waveView.setRang(leftPin, rightPin);
                    }
                }
            }
        }

        return true;
    }

    // Decides whether a touch-down grabs the start or end handle of the block
    private boolean chunkDownTest(TrimTimePickerDragHelper block, float eventX, final float y) {
        // In JUMP mode only the selected block's handles respond.
        if (Mode.JUMP == mode && selectedIndex != block.activePointer) {
            return false;
        }
        block.dragging = false;
        block.tapPending = false;
        float v = viewWidth;
        // downX is clamped to the timeline so later drag deltas start from a point inside it.
        block.downX = eventX < paddingStart ? paddingStart : Math.min(eventX, v - paddingStart);
        boolean handled = false;
        float halfTextSize = textSize;
        // Touches in the top band, above three text heights, are tested against the drawn handle
        // positions (drawX), not the logical ones. The hit radius is four text heights; with
        // textSize 39 px, that is y below 117 and within 156 px. The start handle is checked
        // first.
        if (y < 3.0f * halfTextSize) {
            final float mb = 4.0f * halfTextSize;
            float dx = block.startThumb.drawX - eventX;
            if (Math.abs(dx) < mb && block.startThumb.enabled) {
                block.minPos = eventX;
                block.startThumbActive = true;
                block.startThumb.active = true;
                // lastX keeps the handle position at touch-down; chunkMovementTest adds the
                // finger's movement to it.
                block.lastX = block.startThumb.pos;
                block.endThumb.active = false;
                handled = true;
                block.tapPending = true;
            } else {
                dx = block.endThumb.drawX - eventX;
                if (Math.abs(dx) < mb && block.endThumb.enabled) {
                    block.minPos = eventX;
                    block.startThumbActive = false;
                    block.endThumb.active = true;
                    block.lastX = block.endThumb.pos;
                    block.startThumb.active = false;
                    handled = true;
                    block.tapPending = true;
                }
            }
        }
        // Touches lower down fall back to the logical positions (pos).
        if (!handled) {
            if (Mode.JUMP == mode) {
                block.minPos = eventX;
                float sdx = (eventX - block.startThumb.pos);
                // In JUMP mode a handle is grabbed only within 30 px of it.
                if (Math.abs(sdx) < 30.0f && block.startThumb.enabled) {
                    block.startThumb.active = true;
                    block.lastX = block.startThumb.pos;
                    block.endThumb.active = false;
                    handled = true;
                } else {
                    sdx = (eventX - block.endThumb.pos);
                    if (Math.abs(sdx) < 30.0f && block.endThumb.enabled) {
                        block.endThumb.active = true;
                        block.lastX = block.endThumb.pos;
                        block.startThumb.active = false;
                        handled = true;
                    }
                }
            } else {
                // In the other modes anything left of start + 30 grabs the start handle and
                // anything right of end - 30 grabs the end handle; the middle grabs neither.
                if (eventX < block.startThumb.pos + 30.0f && block.startThumb.enabled) {
                    block.startThumb.active = true;
                    block.lastX = block.startThumb.pos;
                    block.endThumb.active = false;
                    handled = true;
                } else if (eventX > block.endThumb.pos - 30.0f && block.endThumb.enabled) {
                    block.endThumb.active = true;
                    block.lastX = block.endThumb.pos;
                    block.startThumb.active = false;
                    handled = true;
                }
            }
        }

        return handled;
    }

    // Moves the grabbed handle, keeping the minimum gap and the limit range
    private boolean chunkMovementTest(TrimTimePickerDragHelper block, float x) {
        // A move to the touch-down x changes nothing. The drag flag turns on once the finger has
        // gone touchSlop from that point, and it stays on.
        if (block.minPos != x) {
            if (!block.dragging && !(Math.abs(x - block.minPos) < touchSlop)) {
                block.dragging = true;
            }
            if (block.startThumb.active) {
                // New position = position at touch-down + finger movement. For example, lastX 200,
                // downX 210 and x 250 gives 240.
                x = block.lastX + x - block.downX;
                // The start stays block.touchSlop pixels left of the end and no lower than
                // getMinX.
                float mb = block.endThumb.pos - block.touchSlop;
                if (x > mb) x = mb;
                block.startThumb.pos = x < getMinX() ? getMinX() : x;
                invalidate();
            } else if (block.endThumb.active) {
                x = block.lastX + x - block.downX;
                // The end stays block.touchSlop pixels right of the start and no higher than
                // getMaxX.
                float mb = block.startThumb.pos + block.touchSlop;
                if (x < mb) x = mb;
                block.endThumb.pos = x > getMaxX() ? getMaxX() : x;
                invalidate();
            } else {
                // Neither handle was grabbed, so onTouchEvent passes the move to the base View.
                return false;
            }
        }

        // The wave view gets the current fractions on every handled move, even when nothing moved.
        if (rangeListener != null) {
            float leftPin = (block.startThumb.pos - paddingStart) / timelineWidth;
            float rightPin = (block.endThumb.pos - paddingStart) / timelineWidth;
            ((TrimAudioListener) rangeListener).activity.waveView.setRang(leftPin, rightPin);
        }

        return true;
    }

    public void setCurrentTime(int index, long currentTimeMs, boolean isStartPin) {
        // An index of -1 means the currently selected block.
        TrimTimePickerDragHelper block = getBlockAt(index == -1 ? selectedIndex : index);
        if (block == null) return;

        // Minimum gap between the two handles, in pixels
        float offset = ((float) offsetMs / durationMs) * timelineWidth;
        // Dividing by totalDuration in seconds gives the fraction times one million, rounded to
        // six decimals. For example, 30000 ms of 120 s gives 30000000 / 120 = 250000, so 0.25, and
        // x = 0.25 * 600 + 20 = 170.
        float seekPercent = (Math.round(currentTimeMs * 1000L / totalDuration) / 1000000f);
        RangeHandle active = block.startThumb;
        RangeHandle passive = block.endThumb;
        float x = seekPercent * (timelineWidth) + paddingStart;
        if (isStartPin) {
            // A start that would come within the gap of the end is pulled back to end - offset,
            // but not below 0.
            if (x + offset > passive.pos) {
                float ltx = passive.pos;
                x = Math.max(0, ltx - offset);
            }
        } else {
            active = block.endThumb;
            passive = block.startThumb;

            // An end that would come within the gap of the start is pushed out to start + offset,
            // but not past the timeline's right edge.
            if (x < passive.pos + offset) {
                float ltx = paddingStart + (timelineWidth);
                x = Math.min(ltx, passive.pos + offset);
            }
        }
        active.pos = x;
        TrimTimePickerDragHelper.updateDragging(block, -1.0f);
        if (pickerTimeListener != null && timelineWidth > 0f) {
            // The reported times are in the same units as totalDuration (seconds), computed from
            // the final handle positions after the clamping.
            float startTimeMs = (((block.startThumb.pos - paddingStart) / timelineWidth) * totalDuration);
            float endTimeMs = (((block.endThumb.pos - paddingStart) / timelineWidth) * totalDuration);
            ((TrimAudioListener) pickerTimeListener).onRangeChanged(startTimeMs, endTimeMs, isStartPin, false);
        }
        if (rangeListener != null) {
            float leftPin = (block.startThumb.pos - paddingStart) / timelineWidth;
            float rightPin = (block.endThumb.pos - paddingStart) / timelineWidth;
            ((TrimAudioListener) rangeListener).activity.waveView.setRang(leftPin, rightPin);
        }
    }

    public void setData(List<JoinItem> value, long duration) {
        // Repeating the same duration is ignored, even with a new list; onLayout zeroes durationMs
        // to get past this check.
        if (this.durationMs == duration) return;
        this.items = value;
        this.durationMs = duration;
        // The minimum gap is 500 ms, or half the duration for clips of one second or less; for
        // example, 800 ms gives 400.
        if (duration > 1000) {
            offsetMs = 500;
        } else {
            offsetMs = (int) (duration / 2);
        }
        totalDuration = duration / 1000f;
        setItems(value);
        // Only the first block's range is reported, and it is reported as a start-pin change.
        TrimTimePickerDragHelper block = getBlockAt(0);

        if (pickerTimeListener != null && timelineWidth > 0f && block != null) {
            float startTimeMs = (((block.startThumb.pos - paddingStart) / timelineWidth) * totalDuration);
            float endTimeMs = (((block.endThumb.pos - paddingStart) / timelineWidth) * totalDuration);
            ((TrimAudioListener) pickerTimeListener).onRangeChanged(startTimeMs, endTimeMs, true, false);
        }
    }

    /**
     * Sets both flags. enabled is what chunkDownTest checks before it lets the end handle be
     * grabbed.
     */
    public void setEndSelectAble(boolean b) {
        TrimTimePickerDragHelper block = getBlockAt(selectedIndex);
        if (block != null) {
            block.endThumb.active = b;
            block.endThumb.enabled = b;
        }
    }

    /**
     * Converts millisecond limits to pixel drag limits used by getMinX and getMaxX. For example,
     * min 30000 with durationMs 120000, timelineWidth 600 and paddingStart 20 gives minX 170. A
     * negative min or a max past the duration means no limit on that side.
     */
    public void setLimitRang(int min, int max) {
        if (min < 0) {
            minX = paddingStart;
        } else {
            minX = paddingStart + (((float) min / durationMs) * timelineWidth);
        }
        if (max > durationMs) {
            maxX = viewWidth - paddingStart;
        } else {
            maxX = paddingStart + (((float) max / durationMs) * timelineWidth);
        }
    }

    public void setMode(Mode value) {
        // Entering JUMP clears the blocks and the selection; leaving JUMP restores one selected
        // block covering the whole timeline. Switching between SAVE and DELETE keeps the blocks.
        if (value == Mode.JUMP) {
            blocks.clear();
            selectedIndex = -1;
        } else {
            if (mode == Mode.JUMP) {
                blocks.clear();
                selectedIndex = 0;
                TrimTimePickerDragHelper block = new TrimTimePickerDragHelper(this, paddingStart, timelineWidth + paddingStart);
                block.activePointer = blocks.size();
                blocks.add(block);
            }
        }
        mode = value;
        invalidate();
    }

    public void setOnRangChangedListener(RangeListener listener) {
        this.rangeListener = listener;
    }

    public void setOnSeekChangeListener(SeekListener3 listener) {
        this.seekListener = listener;
    }

    public void setOnSelectedItemChangeListener(SelectedItemListener listener) {

    }

    public void setOnTimeClickListener(ModeListener listener) {
        this.timeClickListener = listener;
    }

    public void setPickerTimeListener(PickerTimeListener3 listener) {
        pickerTimeListener = listener;
    }

    /**
     * Moves the first block's end handle to the playback line, but only when the line is right of
     * the start handle.
     */
    public void setProgressToEnd() {
        if (Mode.JUMP == mode) return;
        TrimTimePickerDragHelper block = getBlockAt(0);
        if (block == null) return;
        float ltx = paddingStart + (timelineWidth * progress);
        if (ltx > block.startThumb.pos) {
            block.startThumb.active = false;
            block.endThumb.active = true;
            // The handle flags and dragging are set before updateDragging runs, and dragging is
            // cleared afterwards so the next touch starts fresh.
            block.dragging = true;
            block.endThumb.pos = ltx;
            TrimTimePickerDragHelper.updateDragging(block, touchSlop);
            block.dragging = false;

        }
    }

    /**
     * Mirror of setProgressToEnd: moves the first block's start handle to the playback line when
     * the line is left of the end handle.
     */
    public void setProgressToStart() {
        if (Mode.JUMP == mode) return;
        TrimTimePickerDragHelper block = getBlockAt(0);
        if (block == null) return;
        float ltx = paddingStart + (timelineWidth * progress);
        if (ltx < block.endThumb.pos) {
            block.startThumb.active = true;
            block.endThumb.active = false;
            block.dragging = true;
            block.startThumb.pos = ltx;
            TrimTimePickerDragHelper.updateDragging(block, touchSlop);
            block.dragging = false;
        }
    }

    /**
     * When false, touches can neither grab the playback line nor jump it to a tapped spot.
     */
    public void setSeekAble(boolean value) {
        seekable = value;
    }

    /**
     * Sets both flags. enabled is what chunkDownTest checks before it lets the start handle be
     * grabbed.
     */
    public void setStartSelectAble(boolean b) {
        TrimTimePickerDragHelper block = getBlockAt(selectedIndex);
        if (block != null) {
            block.startThumb.active = b;
            block.startThumb.enabled = b;
        }
    }
}
