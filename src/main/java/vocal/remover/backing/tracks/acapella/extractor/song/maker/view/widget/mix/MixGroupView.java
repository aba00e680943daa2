/*
 * Lays out a multitrack mix timeline: rowCount MixLane rows, each holding MixItem clips that are
 * shown as MixItemWaveView children. Pixels and milliseconds convert through msPixelBase and
 * scaleValue. The playhead is the enclosing HorizontalScrollView's scroll plus centerOffset.
 * Adding, splitting and rescaling items change lane geometry, and refreshWaveData then rebuilds
 * the clip lists of the playback players held by the MixSeekGroupView listener and re-seeks them.
 * Lanes exist only after the first onSizeChanged, so an add made earlier finds no lane. Edits are
 * pushed onto editStack as MixTrackInfo records, and touches go to both dragHelper and
 * gestureHandler.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix;

import app.chord.view.WaveManagerHolder;
import app.chord.view.WaveformLoader;

import compat.ColorResolver;
import compat.ResourceDefaults;
import util.TimeFormat;
import app.feedback.TypedDispatcher;
import app.dialogs.ActionHandler;
import app.download2.FileUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import app.mix.MixDataChangeListener;
import app.mix.MixDragCallback;
import app.mix.MixItem;
import app.mix.MixLane;
import app.mix.MixPlayer;
import app.mix.MixPlaybackController;
import app.mix.MixTouchHandler;
import app.mix.MixTrackInfo;
import app.mix.WaveSegment;

public class MixGroupView extends RelativeLayout {

    public static final int DEFAULT_INDEX = 0;
    public MixTouchHandler gestureHandler;
    /**
     * MixLane rows, filled in onSizeChanged; in refreshWaveData, player i takes its clips from
     * lane i.
     */
    public ArrayList mixLines;
    /**
     * MixTrackInfo edit records; its size is the step count and its top supplies the name id.
     */
    public Stack editStack;
    public MixItem selectedItem;
    public int totalWidth;
    public int visibleWidth;
    /**
     * Left padding plus half the visible width, set once in onSizeChanged; added to scrollX it
     * gives the playhead x, and every lane starts here, so time 0 sits under the playhead at
     * scroll 0.
     */
    public int centerOffset;
    public int topPadding;
    public int bottomBound;
    public int itemHeight;
    public int rowGap;
    public int rowCount;
    public int minLaneCount;
    /**
     * Pixels per second at scaleValue 1 (7dp); a larger scaleValue gives fewer pixels per ms.
     */
    public float msPixelBase;
    public float scaleValue;
    public WaveformLoader waveLoader;
    public MixDataChangeListener dataChangeListener;
    public int[] lineColors;
    public ViewDragHelper dragHelper;

    public MixGroupView(Context context) {
        super(context);
        initialize();
    }

    public MixGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MixGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * The scroll offset is read from the third ancestor only if it is a HorizontalScrollView;
     * otherwise the playhead is centerOffset alone.
     */
    private int getCurrentPoint() {
        int scrollX = 0;
        if (getParent().getParent().getParent() instanceof HorizontalScrollView) {
            scrollX = ((HorizontalScrollView) getParent().getParent().getParent()).getScrollX();
        }
        return scrollX + centerOffset;
    }

    /**
     * totalWidth is the furthest lane end plus one visible width, so getContentWidth then returns
     * that furthest end.
     */
    public final void updateContentWidth() {
        int maxEnd = 0;
        Iterator it = mixLines.iterator();
        while (it.hasNext()) {
            int end = ((MixLane) it.next()).endPx;
            if (end > maxEnd) {
                maxEnd = end;
            }
        }
        totalWidth = visibleWidth + maxEnd;
    }

    public final void clearSelection() {
        selectedItem = null;
        Iterator linesIt = mixLines.iterator();
        while (linesIt.hasNext()) {
            ArrayList items = ((MixLane) linesIt.next()).items;
            Iterator it = items.iterator();
            while (it.hasNext()) {
                MixItem item = (MixItem) it.next();
                if (item.selected) {
                    item.selected = false;
                    item.waveView.setSelected(false);
                }
            }
        }
    }

    /**
     * A lineIndex outside the list picks the lane with the largest distanceTo at the playhead;
     * startMs sets the wave offset, durationMs the width and trimEndMs the full wave length, all
     * converted to pixels.
     */
    public final MixItem addMixItem(String filePath, int lineIndex, int startMs, int durationMs, int trimEndMs) {
        int currentPoint = getCurrentPoint();
        int bestDistance;

        if (lineIndex >= 0 && lineIndex < mixLines.size()) {
            bestDistance = Integer.MAX_VALUE;
        } else {
            // No valid line given: pick the line with the most free space at the current point
            lineIndex = 0;
            bestDistance = 0;
            for (int i = 0; i < mixLines.size(); i++) {
                int distance = ((MixLane) mixLines.get(i)).distanceTo(currentPoint);
                if (distance > bestDistance) {
                    lineIndex = i;
                    bestDistance = distance;
                }
            }
        }

        // bestDistance stays 0 only when no lane had a positive distance, so the add fails with
        // null.
        if (bestDistance <= 0) {
            return null;
        }

        // The duration is capped by the room found; e.g. 140 px at msPixelBase 21 and scale 1 caps
        // it at 6666 ms.
        int maxDurationMs = pxToMs(bestDistance);
        if (durationMs > maxDurationMs) {
            durationMs = maxDurationMs;
        }

        MixLane lane = (MixLane) mixLines.get(lineIndex);
        MixItem item = new MixItem(this, filePath, startMs, durationMs, trimEndMs);
        item.heightPx = lane.height;
        item.widthPx = msToPx(durationMs);
        item.totalPx = msToPx(trimEndMs);
        item.waveOffset = msToPx(startMs);
        // The item's left edge is placed at the playhead before it joins the lane.
        item.setStart(currentPoint);
        lane.addItem(item, false);

        Context ctx = getContext();
        WaveformLoader loader = waveLoader;
        int width = item.widthPx;
        int height = item.heightPx;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = item.leftPx;
        params.topMargin = item.topPx;
        MixItemWaveView waveView = new MixItemWaveView(ctx);
        waveView.setLongClickable(true);
        waveView.setLayoutParams(params);
        item.waveView = waveView;
        // Storing the item on its view under a fixed tag key lets code holding only the view reach
        // the item.
        waveView.setTag(2131362402, item);

        MixLane itemLane = item.lane;
        if (itemLane != null) {
            item.waveView.setActionColor(itemLane.laneIndex);
        }
        waveView.setData(FileUtils.getFileNameWithoutExtension(filePath), item.waveOffset, item.widthPx, item.totalPx, item.heightPx);
        // Waveform loading is skipped while no loader is set; onAttachedToWindow fills it from
        // WaveManagerHolder.
        if (loader != null) {
            loader.loadWave(waveView, filePath, false);
        }
        addView(item.waveView);
        return item;
    }

    @Override
    public final void computeScroll() {
        // Keeps redrawing while the drag helper settles a released view, one frame at a time.
        if (dragHelper != null) {
            if (dragHelper.continueSettling(true)) {
                invalidate();
            }
        }
    }

    public final void refreshWaveData() {
        // Content width is updated first so the duration derived below matches the current lanes;
        // step count, empty state and ready state are then pushed to the listener, with ready
        // reported only when it changes.
        updateContentWidth();
        if (dataChangeListener != null) {
            MixDataChangeListener listener = dataChangeListener;
            ArrayList lines = mixLines;
            MixSeekGroupView groupSeekView = (MixSeekGroupView) listener;
            if (groupSeekView.dataStateListener != null) {
                groupSeekView.dataStateListener.setStepCount(groupSeekView.groupView.getStepCount());
            }
            groupSeekView.updateEmptyState(lines);
            if (groupSeekView.dataStateListener != null) {
                boolean hasActive = groupSeekView.groupView.hasActiveLine();
                if (hasActive != groupSeekView.isReady) {
                    groupSeekView.isReady = hasActive;
                    groupSeekView.dataStateListener.onReadyChanged(hasActive);
                }
            }

            MixGroupView groupView = groupSeekView.groupView;
            int contentWidth = groupView.getContentWidth();
            int totalDurationMs = groupView.pxToMs(contentWidth);

            MixPlaybackController playback = groupSeekView.playback;
            int centerOffset = groupSeekView.groupView.centerOffset;
            int currentPosition = (int) playback.getPosition();

            playback.totalDuration = totalDurationMs;
            // Players and lanes are paired by index, up to the shorter list; each prepared,
            // playing player is paused before its clip list is rebuilt.
            for (int lineIdx = DEFAULT_INDEX; lineIdx < Math.min(playback.players.size(), lines.size()); lineIdx++) {
                MixPlayer player = (MixPlayer) playback.players.get(lineIdx);
                MixLane lane = (MixLane) lines.get(lineIdx);

                if (player.prepared) {
                    MediaPlayer mp = player.mediaPlayer;
                    if (mp.isPlaying()) {
                        mp.pause();
                    }
                }

                player.currentClip = -1;
                ArrayList playerClips = player.clips;
                playerClips.clear();

                // Despite its name this holds ms: each segment starts where the previous one
                // ended, beginning at 0.
                int clipStartPx = DEFAULT_INDEX;
                ArrayList laneItems = lane.items;
                Iterator itemIt = laneItems.iterator();
                while (itemIt.hasNext()) {
                    MixItem laneItem = (MixItem) itemIt.next();
                    WaveSegment segment = new WaveSegment();
                    segment.path = laneItem.name;
                    segment.volume = laneItem.scale;
                    segment.sourceStart = laneItem.sourceStartMs;
                    segment.sourceEnd = laneItem.sourceStartMs + laneItem.durationMs;
                    segment.startMs = clipStartPx;
                    // The item's right edge, relative to centerOffset, is mapped proportionally
                    // onto the total; e.g. width 1000 px, total 10000 ms, left 600, centerOffset
                    // 200 and item width 300 give 7000 ms, and after a previous end of 2000 ms
                    // with a duration of 3000 the delay is 2000 ms.
                    int clipEndPx = (int) ((float) ((laneItem.leftPx - centerOffset) + laneItem.widthPx) / contentWidth * totalDurationMs);
                    segment.endMs = clipEndPx;
                    segment.delay = (clipEndPx - clipStartPx) - laneItem.durationMs;
                    playerClips.add(segment);
                    clipStartPx = clipEndPx;
                }
            }

            // A position still inside the new total is kept by pausing and seeking back to it;
            // otherwise every player is paused, the timing fields are reset to zero and the play
            // button icon is restored.
            if (currentPosition < totalDurationMs) {
                playback.pause();
                playback.seekTo(currentPosition, true);
            } else {
                Iterator pit = playback.players.iterator();
                while (pit.hasNext()) {
                    ((MixPlayer) pit.next()).pausePlayback();
                }
                playback.paused = true;
                playback.seeking = false;
                playback.handler.removeCallbacks(playback.tickRunnable);
                playback.pausedAt = 0L;
                playback.offset = 0L;
                playback.startTime = 0L;
                playback.lastPosition = 0L;
                MixSeekGroupView seekGroupView = playback.seekView;
                if (seekGroupView != null) {
                    seekGroupView.playButton.setImageResource(2131231118);
                }
            }
        }
    }

    public final int msToPx(int ms) {
        // Example: at msPixelBase 21 and scale 2, 20000 ms is 20 s times 21 over 2, which is 210
        // px; the int cast truncates.
        return (int) ((((float) ms) / 1000.0f * msPixelBase) / scaleValue);
    }

    public final void initialize() {
        // Three lane colors, cycled by lane index in onSizeChanged.
        int[] colors = new int[3];

        Resources res = getResources();
        Object defaults = ResourceDefaults.DEFAULTS;
        colors[0] = ColorResolver.resolve(res, 2131099791, null);
        colors[1] = ColorResolver.resolve(res, 2131099792, null);
        colors[2] = ColorResolver.resolve(res, 2131099793, null);
        lineColors = colors;

        TypedDispatcher callback = new TypedDispatcher(this, 12);
        MixTouchHandler handler = new MixTouchHandler();
        handler.handler = new ActionHandler(handler);
        handler.mixGroupView = this;
        handler.listener = callback;
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        handler.touchSlop = vc.getScaledTouchSlop();
        gestureHandler = handler;

        dragHelper = ViewDragHelper.create(this, 1.0f, new MixDragCallback(this));
        Context context = getContext();

        // 8dp row gap, 68dp rows, 720dp starting width and 8 rows; onMeasure builds the height
        // from these.
        rowGap = (int) TimeFormat.dpToPx(context, 8.0f);
        itemHeight = (int) TimeFormat.dpToPx(context, 68.0f);
        totalWidth = (int) TimeFormat.dpToPx(context, 720.0f);
        rowCount = 8;
        mixLines = new ArrayList();
        editStack = new Stack();
        scaleValue = 1.0f;
        msPixelBase = TimeFormat.dpToPx(context, 7.0f);
    }

    /**
     * Uses the same positive distanceTo test at the playhead that addMixItem uses to find room for
     * an automatically placed item.
     */
    public final boolean hasActiveLine() {
        int currentPoint = getCurrentPoint();
        Iterator it = mixLines.iterator();
        while (it.hasNext()) {
            if (((MixLane) it.next()).distanceTo(currentPoint) > 0) {
                return true;
            }
        }
        return false;
    }

    public int getContentWidth() {
        return totalWidth - visibleWidth;
    }

    /**
     * The top action's index holds a resource id, and a fixed id is returned for an empty stack.
     */
    public int getEditStackNameId() {
        return editStack.isEmpty()
                ? 2131886243
                : ((MixTrackInfo) editStack.peek()).index;
    }

    // Allowed start and end in ms for the selected item, bounded by its neighbours and its source
    public int[] getLimitDuration() {
        if (selectedItem == null) {
            return null;
        }
        MixLane lane = selectedItem.lane;
        int[] bounds = new int[2];

        ArrayList items = lane.items;
        // The left bound is the lane start for the first item, otherwise the previous item's right
        // edge; the right bound is unlimited for the last item, otherwise the next item's left
        // edge.
        int itemIndex = items.indexOf(selectedItem);
        if (itemIndex == 0) {
            bounds[0] = lane.startPx;
        } else {
            MixItem prev = (MixItem) items.get(itemIndex - 1);
            bounds[0] = prev.leftPx + prev.widthPx;
        }
        if (itemIndex == items.size() - 1) {
            bounds[1] = Integer.MAX_VALUE;
        } else {
            bounds[1] = ((MixItem) items.get(itemIndex + 1)).leftPx;
        }

        int[] result = new int[2];
        // The bounds are also limited to the item's source range, dragOffset (where the source
        // begins on the timeline) to dragOffset + totalPx.
        int clampedLeft = Math.max(bounds[0], selectedItem.dragOffset);
        int clampedRight = Math.min(bounds[1],
                selectedItem.dragOffset + selectedItem.totalPx);
        // Pixel room on each side is turned into source times; e.g. leftPx 500, clamped left 300,
        // a 200 px span worth 2000 ms and sourceStartMs 4000 give a start limit of 2000 ms.
        result[0] = selectedItem.sourceStartMs - pxToMs(selectedItem.leftPx - clampedLeft);
        result[1] = pxToMs(clampedRight - selectedItem.leftPx) + selectedItem.sourceStartMs;
        return result;
    }

    public List<MixLane> getMixLines() {
        return mixLines;
    }

    public float getScaleValue() {
        return scaleValue;
    }

    public MixItem getSelectedMixItem() {
        return selectedItem;
    }

    public int getStepCount() {
        return editStack.size();
    }

    public WaveformLoader getWaveLoader() {
        return waveLoader;
    }

    public final boolean isSelectedItemAtPoint() {
        if (selectedItem == null) {
            return false;
        }
        int currentPoint = getCurrentPoint();
        // A half-open range: the playhead at the item's right edge counts as outside it.
        return currentPoint >= selectedItem.leftPx
                && currentPoint < selectedItem.leftPx + selectedItem.widthPx;
    }

    public final void pushEditAction(MixTrackInfo action) {
        editStack.push(action);
    }

    public final void notifySelectionChanged() {
        if (dataChangeListener != null) {
            MixDataChangeListener listener = dataChangeListener;
            MixItem selectedItem = getSelectedMixItem();
            MixSeekGroupView groupSeekView = (MixSeekGroupView) listener;
            if (groupSeekView.dataStateListener != null) {
                groupSeekView.dataStateListener.onSelectionChanged(
                        selectedItem != null,
                        selectedItem,
                        groupSeekView.groupView.getLimitDuration());
            }
            groupSeekView.updateHasDataState();
        }
    }

    public final void splitSelectedItem() {
        if (selectedItem == null) {
            return;
        }
        int currentPoint = getCurrentPoint();
        // The cut must fall strictly inside the item, which keeps both parts at a positive width.
        if (currentPoint < selectedItem.leftPx
                || currentPoint >= selectedItem.leftPx + selectedItem.widthPx) {
            return;
        }

        int originalDuration = selectedItem.durationMs;
        int newStartPx = currentPoint - selectedItem.leftPx;
        int newStartMs = pxToMs(newStartPx);
        int lineIndex = mixLines.indexOf(selectedItem.lane);

        // The right-hand part becomes a new item whose source start is advanced by the cut;
        // addMixItem places it at the playhead, which is exactly where the shortened original will
        // end.
        MixItem newItem = addMixItem(
                selectedItem.name,
                lineIndex,
                selectedItem.startMs + newStartMs,
                originalDuration - newStartMs,
                selectedItem.totalMs);

        // If no item could be added, the original is left untouched and nothing is recorded.
        if (newItem != null) {
            newItem.scale = selectedItem.scale;
            newItem.trimEnd = selectedItem.trimEnd;

            MixItem item = selectedItem;
            MixItem target = newItem;
            // The trim end moves to the new part, while the original keeps its left edge and
            // source start and is cut down to the part before the playhead.
            item.trimEnd = 0.0f;
            int trimStartPx = item.trimStartPx;
            int originalLeftPx = item.leftPx;
            item.startMs = item.startMs;
            item.durationMs = newStartMs;
            item.widthPx = newStartPx;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.waveView.getLayoutParams();
            params.width = newStartPx;
            item.loadWave(trimStartPx);
            item.setStart(originalLeftPx);
            item.updateLayout();

            AbstractCollection editStackList = editStack;
            // Type 4 record holding both parts, with fadeOut carrying the pre-split duration.
            MixTrackInfo action = new MixTrackInfo();
            action.type = 4;
            action.index = 2131886593;
            action.item = item;
            action.target = target;
            action.fadeOut = originalDuration;
            editStackList.add(action);

            notifySelectionChanged();
            refreshWaveData();
            requestLayout();
        }
    }

    public final int pxToMs(int px) {
        // Inverse of msToPx; e.g. 210 px at msPixelBase 21 and scale 2 gives 20000 ms, and both
        // conversions truncate, so a round trip can lose a unit.
        return (int) (((((float) px) / msPixelBase) * 1000.0f) * scaleValue);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (waveLoader == null) {
            waveLoader = WaveManagerHolder.waveManager;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes every gesture away from the child wave views, so the rest of each
        // gesture reaches onTouchEvent.
        gestureHandler.onTouchEvent(event);
        return true;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width ignores the measure spec; the height is rows plus the gaps between them plus
        // padding, e.g. 8 × 68dp + 7 × 8dp = 600dp.
        int measuredWidth = totalWidth;
        int contentHeight = itemHeight * rowCount + (rowCount - 1) * rowGap;
        int measuredHeight = getPaddingTop() + contentHeight;
        int finalHeight = getPaddingBottom() + measuredHeight;
        setMeasuredDimension(measuredWidth, finalHeight);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only while centerOffset is still 0, i.e. on the first size change with a nonzero
        // center.
        if (centerOffset == 0) {
            Rect visibleRect = new Rect();
            getLocalVisibleRect(visibleRect);
            visibleWidth = visibleRect.right - visibleRect.left - getPaddingLeft() - getPaddingRight();
            centerOffset = getPaddingLeft() + visibleWidth / 2;
            topPadding = getPaddingTop();
            int viewHeight = getHeight();
            bottomBound = viewHeight - getPaddingBottom() - itemHeight;
            int viewTop = getPaddingTop();
            // The first time, lanes are stacked at rowGap + itemHeight spacing, with colors
            // cycling; later passes only re-anchor the existing lanes' starts.
            if (mixLines.isEmpty()) {
                for (int i = DEFAULT_INDEX; i < rowCount; i++) {
                    int color = lineColors[i % lineColors.length];
                    MixLane lane = new MixLane(color);
                    lane.startPx = centerOffset;
                    lane.topPx = viewTop + (rowGap + itemHeight) * i;
                    lane.height = itemHeight;
                    mixLines.add(lane);
                }
            } else {
                for (int i = DEFAULT_INDEX; i < mixLines.size(); i++) {
                    ((MixLane) mixLines.get(i)).startPx = centerOffset;
                }
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The drag helper sees each event before the gesture handler, and every event is consumed.
        dragHelper.processTouchEvent(event);
        gestureHandler.onTouchEvent(event);
        return true;
    }

    public void setOnMixDataChangeListener(MixDataChangeListener listener) {
        dataChangeListener = listener;
    }

    public void setScaleValue(float scale) {
        // An unchanged scale does nothing; otherwise each item re-measures its pixels from its ms
        // values, and lane ends and content width follow.
        if (scaleValue == scale) {
            return;
        }
        scaleValue = scale;
        Iterator linesIt = mixLines.iterator();
        while (linesIt.hasNext()) {
            MixLane lane = (MixLane) linesIt.next();
            ArrayList items = lane.items;
            Iterator itemIt = items.iterator();
            while (itemIt.hasNext()) {
                MixItem item = (MixItem) itemIt.next();
                item.measure();
                item.updateLayout();
            }
            lane.updateEnd();
        }
        updateContentWidth();
        requestLayout();
    }
}
