/*
 * A horizontal time-range picker view for an audio track that maps seconds to pixels across a
 * padded track, draws shaded selection segments with two thumbs each, and draws a progress line
 * with a time label. Segments are rebuilt from JoinItem lists in setData, and from a full-width
 * default in onLayout or setMode, and each one is a TimePickerDragHelper holding its start and end
 * SegmentHandle. Touches either drag the progress line, which seeks the PlaybackController behind
 * the SeekListener, or drag a thumb of the selected segment, clamped by a minimum gap and by
 * optional limits. In JUMP mode, tapping a segment seeks to its start. Layout must run before
 * pixel positions mean anything, so onLayout recomputes geometry, replays stored data and then
 * runs queued runnables.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import androidx.core.content.res.ResourcesCompat;

import util.TimeFormat;

import playback.PlaybackController;
import playback.PlaybackSeekListener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import picker.PickerTimeListener;
import picker.SegmentHandle;
import picker.SeekListener;
import picker.SelectionListener;
import dialogs.TimeClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import media.player.PositionHolder;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.JoinItem;

public class SuTimePicker extends View {
    /**
     * Chooses which parts onDraw shades: outside the segment in SAVE, inside it in DELETE, and
     * every segment dimmed in JUMP. Touch rules also differ in JUMP.
     */
    public Mode mode;
    /**
     * Index into segments of the segment whose thumbs can be dragged, or -1 when none is selected.
     */
    public int selectedIndex;
    /**
     * Each helper stores its own list index in activePointer, and findSelectedSegment returns that
     * value rather than counting the list again.
     */
    public ArrayList<TimePickerDragHelper> segments;
    /**
     * Left edge of the track in pixels, equal to the start padding after layout. Every
     * time-to-pixel conversion adds or subtracts it.
     */
    public float startX;
    public float trackWidth;
    /**
     * Track length in seconds. It stays 1200 until setData divides the duration in milliseconds by
     * 1000.
     */
    public float totalDuration;
    /**
     * Thumb drag limits in pixels from setLimitRang. A value of 0 means unset, and getMinX and
     * getMaxX then fall back to the track edges.
     */
    public float minX;
    public float maxX;
    /**
     * Thumb stroke width in pixels, cast through int so that it is a whole number. It also sizes
     * the progress hit zone, the thumb spacing and the bar inset.
     */
    public float strokeWidth;
    public float textSize;

    public Paint fillPaint;
    public Paint textPaint;

    /**
     * Shade colour with its alpha capped by the mask in initialize. dimmedColor is the accent
     * colour capped the same way.
     */
    public int selectedColor;
    public int dimmedColor;

    /**
     * SAVE keeps the segment and shades what lies outside it, DELETE shades the segment itself,
     * and JUMP shows many segments where only the selected one gets thumbs.
     */
    public enum Mode {
        SAVE, DELETE, JUMP
    }

    public int textColor;

    /**
     * Vertical geometry set in onLayout: topMargin is the label band above the bar, bottomY is the
     * bar's lower edge, and centerY is the bar's middle, where segment lines are drawn.
     */
    public float topMargin;
    public float bottomY;
    public float centerY;
    public int accentColor;
    public int viewWidth;

    /**
     * Duration in milliseconds last passed to setData. setData compares against it to skip
     * repeated calls with the same duration.
     */
    public long durationMs;
    /**
     * Smallest segment length in milliseconds that setCurrentTime enforces: 500, or half the
     * duration for tracks of 1 second or less.
     */
    public int windowMs;

    /**
     * Set true once onLayout has run. pendingRunnables holds work that waits for the first layout
     * and is cleared after it runs.
     */
    public boolean laidOut;
    public List<JoinItem> dataItems;
    public ArrayList<Runnable> pendingRunnables;

    /**
     * All three constructors set the same defaults: a 1200-second track, index 0 and SAVE mode. No
     * segment exists until onLayout, setMode or setData adds one.
     */
    public SuTimePicker(Context context) {
        super(context);
        totalDuration = 1200;
        selectedIndex = 0;
        mode = Mode.SAVE;
        initialize();
    }

    public SuTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        totalDuration = 1200;
        selectedIndex = 0;
        mode = Mode.SAVE;
        initialize();
    }

    public SuTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        totalDuration = 1200;
        selectedIndex = 0;
        mode = Mode.SAVE;
        initialize();
    }

    /**
     * Replaces every segment with one per JoinItem and clears the selection. A null list leaves
     * the current segments untouched, while an empty list removes them all.
     */
    private void setItems(List<JoinItem> items) {
        if (items == null) return;
        selectedIndex = -1;
        segments.clear();
        if (!items.isEmpty()) {
            Iterator<JoinItem> it = items.iterator();
            while (it.hasNext()) {
                JoinItem joinItem = it.next();
                // Converts milliseconds to pixels. With start 30000 ms, duration 15000 ms,
                // totalDuration 60, trackWidth 1000 and startX 20, the segment spans 520 to 770.
                float startXPos = joinItem.getStart() / 1000.0f / this.totalDuration * this.trackWidth + this.startX;
                float endXPos = joinItem.getDuration() / 1000.0f / this.totalDuration * this.trackWidth + startXPos;
                TimePickerDragHelper dragger = new TimePickerDragHelper(this, startXPos, endXPos);
                // The new helper's list index is stored in activePointer, so findSelectedSegment
                // and the JUMP-mode selection checks can match it against selectedIndex.
                dragger.activePointer = this.segments.size();
                this.segments.add(dragger);
            }
        }
        invalidate();
    }

    /**
     * Converts a pixel distance into seconds, for example 250 px on a 1000 px track of 60 s gives
     * 15 s. Callers subtract startX first to turn a position into a time.
     */
    public final float pixelDeltaToTime(float deltaX) {
        return (deltaX / this.trackWidth) * this.totalDuration;
    }

    /**
     * Converts an absolute x into seconds rounded to four decimals. With startX 20, trackWidth
     * 1000, totalDuration 60 and x 520, it gives 300000 / 10000 = 30.0.
     */
    public static float pixelToTime(SuTimePicker suTimePicker, float xPos) {
        return Math.round((xPos - suTimePicker.startX) * 10000.0 / suTimePicker.trackWidth * suTimePicker.totalDuration) / 10000.0f;
    }

    /**
     * Formats seconds as minutes, seconds and one truncated tenth, for example 125.37 gives mins
     * 2, secs 5 and tenths int(53.7 - 50) = 3, so "02:05.3".
     */
    public static String formatTime(float seconds) {
        float secondsInMinute = seconds % 60.0f;
        int mins = (int) (seconds / 60.0f);
        int secs = (int) secondsInMinute;
        int tenths = (int) ((secondsInMinute * 10.0f) - (secs * 10));
        return String.format(Locale.getDefault(), "%02d:%02d.%d", mins, secs, tenths);
    }

    /**
     * Moves the progress line to the touched x, stores it as a fraction clamped to the range 0 to
     * 1, and updates the JUMP selection. It seeks playback only when a listener is set.
     */
    private void setProgressByTouchEvent(float xPos) {
        this.progressFraction = (xPos - this.startX) / this.trackWidth;
        if (this.progressFraction < 0.0f) {
            this.progressFraction = 0.0f;
        }
        if (this.progressFraction > 1.0f) {
            this.progressFraction = 1.0f;
        }
        handleTouchSegment(this.progressFraction);
        invalidate();
        if (this.seekListener != null) {
            // Fraction to milliseconds, for example 0.25 of 60 s gives 15000 ms. The listener is
            // cast to PlaybackSeekListener to reach its controller.
            int targetMs = (int) ((this.progressFraction * this.totalDuration) * 1000.0f);
            boolean dragging = this.dragging;
            PlaybackController controller = ((PlaybackSeekListener) this.seekListener).controller;
            // seek only when the player is ready and the progress line is not being dragged
            if (controller.player != null && !dragging) {
                controller.player.seekTo(targetMs, controller.isPlaying());
            }
        }
    }

    /**
     * JUMP mode only: returns true when x lies inside a segment, which makes onTouchEvent hand the
     * event to View instead of starting a progress drag. A tap on a segment other than the current
     * one seeks playback to that segment's start.
     */
    public final boolean seekToTouchedSegment(float xPos) {
        if (this.mode != Mode.JUMP) {
            return false;
        }
        int selectedSegmentIndex = findSelectedSegment(xPos);
        if (this.selectedIndex != selectedSegmentIndex) {
            // A tap outside every segment clears the selection and redraws.
            if (selectedSegmentIndex == -1) {
                this.selectedIndex = selectedSegmentIndex;
                invalidate();
            } else {
                TimePickerDragHelper dragger = getSegment(selectedSegmentIndex);
                if (this.seekListener != null && dragger != null) {
                    int targetMs = (int) (pixelDeltaToTime(dragger.startThumb.position - this.startX) * 1000.0f);
                    PlaybackController controller = ((PlaybackSeekListener) this.seekListener).controller;
                    if (controller.player != null) {
                        controller.player.seekTo(targetMs, controller.isPlaying());
                    }
                }
            }
        }
        return selectedSegmentIndex != -1;
    }

    /**
     * Returns null for -1 or any index past the end, so callers can pass selectedIndex without
     * checking it first.
     */
    public final TimePickerDragHelper getSegment(int index) {
        if (index <= -1 || this.segments.size() <= index) {
            return null;
        }
        return this.segments.get(index);
    }

    /**
     * Returns the first segment whose thumbs enclose x, with both edges inclusive. When segments
     * overlap, the earlier one in the list wins.
     */
    public final int findSelectedSegment(float xPos) {
        Iterator<TimePickerDragHelper> it = this.segments.iterator();
        while (it.hasNext()) {
            TimePickerDragHelper dragger = it.next();
            if (xPos >= dragger.startThumb.position && xPos <= dragger.endThumb.position) {
                return dragger.activePointer;
            }
        }
        return -1;
    }

    /**
     * Builds the paints, converts the stroke width from dp and the text size from sp, and reads
     * the touch slop and colours from resources. It runs from every constructor, before any
     * layout.
     */
    public final void initialize() {
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setDither(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setTextAlign(Paint.Align.CENTER);
        this.fillPaint.setStrokeCap(Paint.Cap.BUTT);
        this.fillPaint.setStrokeJoin(Paint.Join.ROUND);
        
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setStrokeCap(Paint.Cap.ROUND);
        this.textPaint.setTypeface(Typeface.MONOSPACE);
        
        this.segments = new ArrayList<>();
        this.strokeWidth = (float) ((int) TimeFormat.dpToPx(getContext(), 6.0f));
        this.textSize = TimeFormat.spToPx(getContext(), 13.0f);
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        Resources res = getResources();
        int shade800 = ResourcesCompat.getColor(res, R.color.shade_800, null);
        // The AND keeps the RGB bits and caps alpha at 0x69, so the shade is translucent. The
        // accent colour is capped at 0x80 the same way.
        this.selectedColor = shade800 & 0x69ffffff;
        this.accentColor = ResourcesCompat.getColor(res, R.color.accent, null);
        this.dimmedColor = this.accentColor & 0x80ffffff;
        this.textColor = ResourcesCompat.getColor(res, R.color.reverse_primary_text, null);
    }

    /**
     * While a thumb is being held, this only redraws. Otherwise, in JUMP mode, the segment under
     * the progress fraction becomes the selected one.
     */
    public final void handleTouchSegment(float fraction) {
        if (this.touchingSegment) {
            invalidate();
            return;
        }
        if (this.mode == Mode.JUMP) {
            int segmentIndex = findSelectedSegment(this.startX + (this.trackWidth * fraction));
            if (this.selectedIndex != segmentIndex) {
                this.selectedIndex = segmentIndex;
            }
        }
        invalidate();
    }

    public float getDurationMs() {
        return this.durationMs;
    }

    /**
     * End of the selected segment in seconds, or the whole duration when nothing is selected.
     * getStartTime falls back to 0 the same way.
     */
    public float getEndTime() {
        TimePickerDragHelper dragger = getSegment(this.selectedIndex);
        if (dragger != null) {
            return pixelDeltaToTime(dragger.endThumb.position - this.startX);
        }
        return this.totalDuration;
    }

    /**
     * Uses the stored limit, or the view width minus the start padding when the limit is 0.
     */
    public float getMaxX() {
        return this.maxX == 0.0f ? this.viewWidth - this.startX : this.maxX;
    }

    public float getMinX() {
        return this.minX == 0.0f ? this.startX : this.minX;
    }

    public Mode getMode() {
        return this.mode;
    }

    /**
     * Converts each segment into a start and end in milliseconds, keeping list order. With startX
     * 20, trackWidth 1000 and 60 s, thumbs at 520 and 770 give 30000 to 45000 ms.
     */
    public List<PositionHolder> getPlayBlocks() {
        ArrayList<PositionHolder> positionHolders = new ArrayList<>();
        for (int i = 0; i < this.segments.size(); i++) {
            TimePickerDragHelper dragger = getSegment(i);
            if (dragger != null) {
                long start = (long) (pixelDeltaToTime(dragger.startThumb.position - this.startX) * 1000.0f);
                long end = (long) (pixelDeltaToTime(dragger.endThumb.position - this.startX) * 1000.0f);
                PositionHolder holder = new PositionHolder();
                holder.startMs = start;
                holder.endMs = end;
                positionHolders.add(holder);
            }
        }
        return positionHolders;
    }

    /**
     * Returns the number of segments, not the number of selected ones.
     */
    public int getSelectedCount() {
        return this.segments.size();
    }

    /**
     * Total length in seconds of all segments, taken from thumb distances. Overlapping segments
     * are counted twice.
     */
    public float getSelectedDuration() {
        Iterator<TimePickerDragHelper> it = this.segments.iterator();
        float total = 0.0f;
        while (it.hasNext()) {
            TimePickerDragHelper dragger = it.next();
            total += pixelDeltaToTime(dragger.endThumb.position - dragger.startThumb.position);
        }
        return total;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public float getStartTime() {
        TimePickerDragHelper dragger = getSegment(this.selectedIndex);
        return dragger != null ? pixelDeltaToTime(dragger.startThumb.position - this.startX) : 0.0f;
    }

    public float getTotalDuration() {
        return this.totalDuration;
    }

    /**
     * Draws each segment's band along centerY using the thumb positions, then its thumbs, then the
     * progress line and its time label. fillPaint's stroke width was set in onLayout to the bar
     * height, so each line fills the whole band.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Set once before the loop, so after a JUMP segment switches to dimmedColor, every later
        // band in the same pass stays dimmed.
        this.fillPaint.setColor(this.selectedColor);
        Iterator<TimePickerDragHelper> it = this.segments.iterator();
        while (it.hasNext()) {
            TimePickerDragHelper entry = it.next();
            SuTimePicker sp = entry.picker;
            Mode currentMode = sp.mode;
            SegmentHandle startThumb = entry.startThumb;
            SegmentHandle endThumb = entry.endThumb;
            if (currentMode == Mode.SAVE) {
                canvas.drawLine(sp.startX, sp.centerY, startThumb.position, sp.centerY, sp.fillPaint);
                float f = endThumb.position;
                float f2 = sp.centerY;
                canvas.drawLine(f, f2, sp.viewWidth - sp.startX, f2, sp.fillPaint);
            } else if (currentMode == Mode.DELETE) {
                float startX = startThumb.position;
                float f2 = sp.centerY;
                canvas.drawLine(startX, f2, endThumb.position, f2, sp.fillPaint);
            } else {
                sp.fillPaint.setColor(sp.dimmedColor);
                float startX2 = startThumb.position;
                float f2 = sp.centerY;
                canvas.drawLine(startX2, f2, endThumb.position, f2, sp.fillPaint);
            }
            // in jump mode only the selected segment shows its thumbs
            if (entry.picker.mode == Mode.JUMP && entry.picker.selectedIndex != entry.activePointer) {
                continue;
            }
            float endPos = endThumb.position;
            float startPos = startThumb.position;
            float width = endPos - startPos;
            // Thumbs need at least 9 stroke widths between them. With a stroke of 12 that is 108
            // px, so a 60 px segment has each thumb drawn 24 px outside its real edge.
            float minWidth = sp.strokeWidth * 9.0f;
            if (width < minWidth) {
                // spread the thumbs apart so that narrow segments stay visible
                float delta = (minWidth - width) / 2.0f;
                startThumb.drawX = startPos - delta;
                endThumb.drawX = endPos + delta;
            } else {
                // For wide segments, the drawn thumbs are only kept half the minimum width away
                // from the view's left and right edges.
                float halfStroke = minWidth * 0.5f;
                startThumb.drawX = Math.max(startPos, halfStroke);
                endThumb.drawX = Math.min(endThumb.position, sp.getWidth() - halfStroke);
            }
            SegmentHandle.draw(startThumb, canvas);
            SegmentHandle.draw(endThumb, canvas);
        }
        // progressFraction starts at 0, so the line is drawn at the track start until a touch or
        // seek moves it.
        if (this.progressFraction >= 0.0f) {
            float cx = this.startX + (this.trackWidth * this.progressFraction);
            this.textPaint.setColor(-65536);
            this.textPaint.setStrokeWidth(this.strokeWidth * 0.15f);
            canvas.drawLine(cx, this.topMargin + this.strokeWidth, cx, this.bottomY, this.textPaint);
            this.textPaint.setTextSize(this.textSize);
            canvas.drawText(formatTime(this.progressFraction * this.totalDuration), cx, this.bottomY + this.textSize, this.textPaint);
        }
    }

    /**
     * Recomputes all geometry from the new bounds. For a height of 200, textSize 30, stroke 12 and
     * no bottom padding: topMargin 66, bottomY 134, bar height 56 and centerY 106.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.viewWidth = right - left;
        float f = this.textSize;
        this.topMargin = f * 2.2f;
        this.bottomY = (bottom - top) - this.topMargin - getPaddingBottom();

        float barYOffset = this.topMargin + this.strokeWidth;
        this.centerY = ((this.bottomY - this.topMargin) - this.strokeWidth) * 0.5f;
        this.centerY += barYOffset;
        
        this.startX = (float) getPaddingStart();
        this.trackWidth = (this.viewWidth - ((float) getPaddingStart())) - ((float) getPaddingEnd());
        // The band's stroke width equals the bar height, so drawLine at centerY covers the area
        // from topMargin plus the stroke width down to bottomY.
        this.fillPaint.setStrokeWidth(this.bottomY - this.topMargin - this.strokeWidth);
        
        // Outside JUMP mode, an empty picker gets one selected segment covering the whole track.
        if (this.segments.isEmpty() && this.mode != Mode.JUMP) {
            this.selectedIndex = 0;
            TimePickerDragHelper dragger = new TimePickerDragHelper(this, this.startX, this.startX + this.trackWidth);
            dragger.activePointer = this.segments.size();
            this.segments.add(dragger);
        }
        if (this.dataItems != null) {
            // durationMs is zeroed so that setData's same-duration check does not skip it. Data
            // stored before layout is then laid out again with the real trackWidth.
            long dur = this.durationMs;
            this.durationMs = 0;
            setData(this.dataItems, dur);
        }
        this.laidOut = true;
        // Queued work runs only after laidOut is set, and the list is cleared so each runnable
        // runs once.
        if (this.pendingRunnables != null) {
            Iterator<Runnable> it = this.pendingRunnables.iterator();
            while (it.hasNext()) {
                it.next().run();
            }
            this.pendingRunnables.clear();
        }
    }

    /**
     * Pixel distance a finger must move before a thumb press counts as a drag.
     */
    public int touchSlop;
    /**
     * True while the progress line is being dragged. It suppresses seeks until the finger lifts.
     */
    public boolean dragging;
    public boolean seekable;
    /**
     * Playback position as a fraction of the track, from 0 to 1, while touching. onDraw turns it
     * into an x position and a time label.
     */
    public float progressFraction;
    /**
     * True while a thumb of the selected segment is held. It stops handleTouchSegment from
     * changing the selection.
     */
    public boolean touchingSegment;
    public PickerTimeListener pickerTimeListener;
    public TimeClickListener timeClickListener;
    public SeekListener seekListener;

    /**
     * Action 0 is ACTION_DOWN, 2 is ACTION_MOVE, 1 is ACTION_UP and 3 is ACTION_CANCEL. On down,
     * the progress line has priority when seekable and touched below the label band within two
     * strokes, then the selected segment's thumbs, then a JUMP tap or a new progress drag.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        boolean handled = false;
        if (action == 0) {
            float y = event.getY();
            boolean onProgressLine = false;
            if (this.seekable && y > this.textSize * 3.0f) {
                float cx = this.startX + (this.trackWidth * this.progressFraction);
                if (Math.abs(cx - x) < this.strokeWidth * 2.0f) {
                    this.dragging = true;
                    onProgressLine = true;
                }
            }
            if (!onProgressLine) {
                TimePickerDragHelper dragger = getSegment(this.selectedIndex);
                if (dragger != null) {
                    SuTimePicker picker = dragger.picker;
                    if (picker.mode != Mode.JUMP || picker.selectedIndex == dragger.activePointer) {
                        dragger.dragging = false;
                        dragger.tapPending = false;
                        float width = picker.viewWidth;
                        float left = picker.startX;
                        // The down x is clamped to the range from startX to the view width minus
                        // startX. Move events measure thumb travel from this point.
                        dragger.downX = !(x < left) ? Math.min(x, width - left) : left;
                        float labelSize = picker.textSize;
                        SegmentHandle startThumb = dragger.startThumb;
                        SegmentHandle endThumb = dragger.endThumb;

                        // touches in the label area grab the drawn thumbs
                        if (y < 3.0f * labelSize) {
                            float range = labelSize * 4.0f;
                            if (Math.abs(startThumb.drawX - x) < range && startThumb.enabled) {
                                dragger.minPos = x;
                                dragger.startThumbActive = true;
                                startThumb.active = true;
                                dragger.lastX = startThumb.position;
                                endThumb.active = false;
                                dragger.tapPending = true;
                                handled = true;
                            } else if (Math.abs(endThumb.drawX - x) < range && endThumb.enabled) {
                                dragger.minPos = x;
                                dragger.startThumbActive = false;
                                endThumb.active = true;
                                dragger.lastX = endThumb.position;
                                startThumb.active = false;
                                dragger.tapPending = true;
                                handled = true;
                            }
                        }

                        // On the bar, JUMP mode grabs a thumb only within 30 px of it. Other modes
                        // grab the start thumb for any x left of start plus 30, and otherwise the
                        // end thumb for any x right of end minus 30.
                        if (!handled) {
                            if (picker.mode == Mode.JUMP) {
                                dragger.minPos = x;
                                if (Math.abs(x - startThumb.position) < 30.0f && startThumb.enabled) {
                                    startThumb.active = true;
                                    dragger.lastX = startThumb.position;
                                    endThumb.active = false;
                                    handled = true;
                                } else if (Math.abs(x - endThumb.position) < 30.0f && endThumb.enabled) {
                                    endThumb.active = true;
                                    dragger.lastX = endThumb.position;
                                    startThumb.active = false;
                                    handled = true;
                                }
                            } else {
                                dragger.minPos = x;
                                float startPos = startThumb.position;
                                if (x < startPos + 30.0f && startThumb.enabled) {
                                    startThumb.active = true;
                                    dragger.lastX = startPos;
                                    endThumb.active = false;
                                    handled = true;
                                } else {
                                    float endPos = endThumb.position;
                                    if (x > endPos - 30.0f && endThumb.enabled) {
                                        endThumb.active = true;
                                        dragger.lastX = endPos;
                                        startThumb.active = false;
                                        handled = true;
                                    }
                                }
                            }
                        }
                    }
                    this.touchingSegment = handled;
                }

                // Nothing was grabbed: a JUMP hit on a segment, or a non-seekable picker, passes
                // the event to View. Otherwise the progress line jumps to x and a drag starts.
                if (!handled) {
                    if (seekToTouchedSegment(x) || !this.seekable) {
                        return super.onTouchEvent(event);
                    }
                    this.dragging = true;
                    setProgressByTouchEvent(x);
                    // Stops a scrolling parent from taking the gesture while the progress line
                    // follows the finger.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (2 == action) {
            if (this.dragging) {
                setProgressByTouchEvent(x);
            } else {
                // Moves the active thumb by the finger's travel from downX, starting from its
                // position at the down event. minPos holds the down x, which is compared with the
                // touch slop to mark a real drag.
                TimePickerDragHelper dragger = getSegment(this.selectedIndex);
                if (dragger != null) {
                    float downPos = dragger.minPos;
                    if (downPos != x) {
                        SuTimePicker picker = dragger.picker;
                        if (!dragger.dragging && !(Math.abs(x - downPos) < picker.touchSlop)) {
                            dragger.dragging = true;
                        }
                        SegmentHandle startThumb = dragger.startThumb;
                        float minGap = dragger.minGap;
                        SegmentHandle endThumb = dragger.endThumb;
                        if (startThumb.active) {
                            // The start thumb stays at least minGap before the end thumb and no
                            // lower than getMinX. For example, with lastX 100, downX 110 and x
                            // 150, it moves to 140.
                            float pos = dragger.lastX + x - dragger.downX;
                            float limit = endThumb.position - minGap;
                            if (pos > limit) {
                                pos = limit;
                            }
                            startThumb.position = pos < picker.getMinX() ? picker.getMinX() : pos;
                            picker.invalidate();
                            handled = true;
                        } else if (endThumb.active) {
                            float pos = dragger.lastX + x - dragger.downX;
                            float limit = startThumb.position + minGap;
                            if (pos < limit) {
                                pos = limit;
                            }
                            // The end thumb is clamped the same way: at least minGap after the
                            // start thumb and no higher than getMaxX.
                            endThumb.position = pos > picker.getMaxX() ? picker.getMaxX() : pos;
                            picker.invalidate();
                            handled = true;
                        }
                    } else {
                        handled = true;
                    }
                }
                if (!handled) {
                    return super.onTouchEvent(event);
                }
                invalidate();
            }
        } else if (1 != action && 3 != action) {
            return true;
        } else {
            this.touchingSegment = false;
            
            // dragging is cleared before the seek check, so the final position is sent to the
            // player once when a progress drag ends.
            if (this.dragging) {
                this.dragging = false;
                invalidate();
                if (this.seekListener != null) {
                    int targetMs = (int) ((this.progressFraction * this.totalDuration) * 1000.0f);
                    boolean dragging = this.dragging;
                    PlaybackController controller = ((PlaybackSeekListener) this.seekListener).controller;
                    if (controller.player != null && !dragging) {
                        controller.player.seekTo(targetMs, controller.isPlaying());
                    }
                }
            } else {
                TimePickerDragHelper dragger = getSegment(this.selectedIndex);
                if (dragger != null) {
                    // A thumb gesture ends by handing the lift x to the helper's updateDrag.
                    TimePickerDragHelper.updateDrag(dragger, x);
                }
            }
        }
        return true;
    }

    /**
     * Places the start or end thumb of a segment at a time in milliseconds, where -1 means the
     * selected segment. The thumb is kept at least windowMs away from the opposite thumb and
     * inside the track.
     */
    public void setCurrentTime(int itemIndex, long timeMs, boolean isStart) {
        TimePickerDragHelper dragger = getSegment(itemIndex == -1 ? this.selectedIndex : itemIndex);
        if (dragger != null) {
            // Minimum gap in pixels, for example 500 ms of a 60000 ms track on 1000 px gives about
            // 8.3 px.
            float minDuration = (float) this.windowMs / this.durationMs * this.trackWidth;
            // Gives the time as a fraction of the track with six-decimal precision. For example,
            // 30000 ms of a 60 s track gives 30000000 / 60 = 500000, which divided by one million
            // is 0.5, or x 520 with startX 20.
            float pos = Math.round(timeMs * 1000L / this.totalDuration) / 1000000.0f;
            float effectivePos = pos * this.trackWidth + this.startX;
            SegmentHandle thumb = dragger.startThumb;
            SegmentHandle endThumb = dragger.endThumb;
            
            if (isStart) {
                if (effectivePos + minDuration > endThumb.position) {
                    effectivePos = Math.max(this.startX, endThumb.position - minDuration);
                }
            } else {
                float candidate = thumb.position + minDuration;
                if (effectivePos < candidate) {
                    effectivePos = Math.min(this.startX + this.trackWidth, candidate);
                }
                // thumb switches to the end handle here, so the single assignment below moves
                // whichever thumb was chosen.
                thumb = endThumb;
            }
            thumb.position = effectivePos;
            TimePickerDragHelper.updateDrag(dragger, -1.0f);
        }
    }

    /**
     * Stores the items and duration, and derives windowMs and totalDuration in seconds before
     * building segments. A call with the duration already stored does nothing, even when the items
     * differ.
     */
    public void setData(List<JoinItem> data, long duration) {
        if (this.durationMs == duration) return;
        this.dataItems = data;
        this.durationMs = duration;
        if (duration > 1000) this.windowMs = 500;
        else this.windowMs = (int) (duration / 2);
        
        this.totalDuration = duration / 1000.0f;
        setItems(data);
        getSegment(0);
    }

    /**
     * Changes both the active and enabled flags of the selected segment's end thumb. A disabled
     * thumb is never grabbed by onTouchEvent.
     */
    public void setEndSelectAble(boolean selectable) {
        TimePickerDragHelper dragger = getSegment(this.selectedIndex);
        if (dragger != null) {
            SegmentHandle endThumb = dragger.endThumb;
            endThumb.active = selectable;
            endThumb.enabled = selectable;
        }
    }

    /**
     * Converts a millisecond window into pixel limits for thumb drags. A negative minimum or a
     * maximum past the duration falls back to the track edges, and it needs setData and layout
     * first.
     */
    public void setLimitRang(int minMs, int maxMs) {
        this.minX = minMs < 0 ? this.startX : (((float) minMs) / ((float) this.durationMs)) * this.trackWidth + this.startX;
        this.maxX = ((long) maxMs) > this.durationMs ? this.viewWidth - this.startX : (((float) maxMs) / ((float) this.durationMs)) * this.trackWidth + this.startX;
    }

    /**
     * Entering JUMP mode removes every segment and clears the selection. Leaving JUMP mode creates
     * one selected full-width segment, and switching between SAVE and DELETE keeps the segments.
     */
    public void setMode(Mode newMode) {
        if (newMode == Mode.JUMP) {
            this.segments.clear();
            this.selectedIndex = -1;
        } else if (this.mode == Mode.JUMP) {
            this.segments.clear();
            this.selectedIndex = 0;
            TimePickerDragHelper dragger = new TimePickerDragHelper(this, this.startX, this.startX + this.trackWidth);
            dragger.activePointer = this.segments.size();
            this.segments.add(dragger);
        }
        this.mode = newMode;
        invalidate();
    }

    public void setOnSeekChangeListener(SeekListener listener) {
        this.seekListener = listener;
    }

    /**
     * Accepts a selection listener but does not store it.
     */
    public void setOnSelectedItemChangeListener(SelectionListener listener) {}

    public void setOnTimeClickListener(TimeClickListener listener) {
        this.timeClickListener = listener;
    }

    public void setPickerTimeListener(PickerTimeListener listener) {
        this.pickerTimeListener = listener;
    }

    /**
     * Moves the first segment's end thumb to the progress line, but only when the line lies right
     * of its start thumb. The flags are set so that updateDrag sees an active end thumb mid-drag,
     * and the dragging flag is cleared afterwards.
     */
    public void setProgressToEnd() {
        if (this.mode == Mode.JUMP) return;
        TimePickerDragHelper dragger = getSegment(0);
        if (dragger != null) {
            float progressPos = this.startX + (this.trackWidth * this.progressFraction);
            if (progressPos > dragger.startThumb.position) {
                dragger.startThumb.active = false;
                dragger.endThumb.active = true;
                dragger.dragging = true;
                dragger.endThumb.position = progressPos;
                TimePickerDragHelper.updateDrag(dragger, this.touchSlop);
                dragger.dragging = false;
            }
        }
    }

    /**
     * The mirror of setProgressToEnd: moves the first segment's start thumb to the progress line
     * when the line lies left of its end thumb.
     */
    public void setProgressToStart() {
        if (this.mode == Mode.JUMP) return;
        TimePickerDragHelper dragger = getSegment(0);
        if (dragger != null) {
            float progressPos = this.startX + (this.trackWidth * this.progressFraction);
            if (progressPos < dragger.endThumb.position) {
                dragger.startThumb.active = true;
                dragger.endThumb.active = false;
                dragger.dragging = true;
                dragger.startThumb.position = progressPos;
                TimePickerDragHelper.updateDrag(dragger, this.touchSlop);
                dragger.dragging = false;
            }
        }
    }

    /**
     * When false, touches cannot grab or move the progress line, and unhandled touches go to View.
     */
    public void setSeekAble(boolean seekable) {
        this.seekable = seekable;
    }

    /**
     * Same as setEndSelectAble, applied to the start thumb of the selected segment.
     */
    public void setStartSelectAble(boolean selectable) {
        TimePickerDragHelper dragger = getSegment(this.selectedIndex);
        if (dragger != null) {
            dragger.startThumb.active = selectable;
            dragger.startThumb.enabled = selectable;
        }
    }
}
