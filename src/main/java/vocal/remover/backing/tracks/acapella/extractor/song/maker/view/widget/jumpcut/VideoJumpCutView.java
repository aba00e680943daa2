/*
 * Draws a horizontally scrollable waveform for a video with one or more crop boxes over it and a
 * position indicator, and converts the boxes' pixel positions into times on that video.
 * setVideoPath starts a WaveformLoader on the AsyncTask thread pool that works on the shared
 * WaveformState; onDraw paints its frames side by side from timeline.bounds.left, then the boxes,
 * then the indicator. In NORMAL mode the single sectionList.defaultTrack is edited, and in CUT
 * mode the sectionList.tracks list. onTouchEvent either resizes the target box by a handle
 * (checkHandleMove, then moveHandle and notifySectionChanged) or slides the waveform and boxes
 * together, and computeScroll finishes a fling. Every time is a ratio of pixel offsets to
 * timeline.bounds.width() multiplied by timeline.durationMicros, so the converters return 0 until
 * that duration is positive; listeners hear of changes through updateTimeLabel and updateProgress.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.jumpcut;

import app.ui.listener.ComponentHolder;
import app.ui.listener.VideoToAudioListener;

import app.core.TaskHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import waveform.CutSection;
import waveform.CutSegment;
import waveform.IndicatorStyle;
import waveform.JumpCutListener;
import waveform.OnSectionChangedListener;
import waveform.WaveformLoader;
import waveform.WaveformState;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class VideoJumpCutView extends View {

    public static final int DEFAULT_INDEX = 0;

    /**
     * The chosen mode decides which boxes the getters, drawing and touch code read: NORMAL uses
     * sectionList.defaultTrack, and CUT walks sectionList.tracks.
     */
    public enum Mode {

        /**
         * <p>只有一个裁剪框</p>
         */
        NORMAL,

        /**
         * <p>可以设有多个裁剪框</p>
         */
        CUT
    }

    /**
     * 剪切框列表
     */
    public final JumpCutTrackFinder sectionList;

    /**
     * 波形
     */
    public final WaveformState timeline;

    /**
     * 视频路径, 波形的来源
     */
    public String videoPath;

    /**
     * 外界需要监听指示线的改变
     * <p>拖动裁剪框也会改变指示器
     */
    public JumpCutListener indicatorListener;

    /**
     * 裁剪框的改变都要转换时长
     */
    public OnSectionChangedListener sectionListener;

    /**
     * 视频的开始时间
     */
    public long startTime;

    /**
     * 支持的最小时长
     */
    public long minDuration;

    /**
     * CUT模式下裁剪框的时长
     */
    public long cutDuration;

    /**
     * 预览时长
     */
    public long previewDuration;

    /**
     * 是否绘制裁剪框
     */
    public boolean drawSection;

    public boolean offsetToStartTime;

    /**
     * Holds the position indicator: primary is cast to a Rect giving its place in view pixels, and
     * secondary is cast to the Drawable painted there; getIndicatorTime reads primary.left.
     */
    public final TaskHelper indicator;

    /**
     * Colours, widths and handle drawables, filled from the styled attributes in the constructor.
     */
    public final IndicatorStyle indicatorStyle;

    /**
     * 裁剪框距离视图两侧的边距
     */
    public int edgeMargin;

    /**
     * Drives the flings started on ACTION_UP; computeScroll consumes its positions as deltas
     * against lastScrollX.
     */
    public final Scroller scroller;

    public VideoJumpCutView(Context context) {
        this(context, null);
    }

    public VideoJumpCutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoJumpCutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A View flagged willNotDraw skips onDraw, so clearing the flag lets the waveform, boxes
        // and indicator be painted.
        setWillNotDraw(false);
        scroller = new Scroller(context);
        // The default margin of 40 dp is converted to pixels here; attribute index 3 may replace
        // it further down.
        edgeMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                40, getResources().getDisplayMetrics()));
        timeline = new WaveformState();
        timeline.view = this;

        sectionList = new JumpCutTrackFinder();
        // Starts empty; it is cleared again at the end of the constructor and on every switch to
        // NORMAL.
        sectionList.tracks = new ArrayList<>();

        Resources resources = context.getResources();
        // The styleable indices read below are positional: 0 line colour, 1 line width, 2 mask
        // colour, 3 edge margin, 4 indicator drawable, 5 and 6 left and right handle drawables, 7
        // handle width.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoJumpCutView);

        indicatorStyle = new IndicatorStyle();

        int defaultWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, resources.getDisplayMetrics()));
        int lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, resources.getDisplayMetrics());

        indicatorStyle.lineColor = 0xffffffff;
        indicatorStyle.lineWidth = lineWidth;
        indicatorStyle.maskColor = 0x6600AFFE;

        // Each getter falls back to the same default value when its attribute is absent.
        indicatorStyle.lineColor = typedArray.getColor(0, 0xffffffff);
        indicatorStyle.lineWidth = typedArray.getDimensionPixelOffset(1, lineWidth);
        indicatorStyle.maskColor = typedArray.getColor(2, 0x6600AFFE);
        indicatorStyle.handleWidth = typedArray.getDimensionPixelOffset(7, defaultWidth);

        Drawable drawable = typedArray.getDrawable(5);
        // Falls back to the bundled left-handle icon when no drawable attribute is given; index 6
        // does the same for the right handle.
        indicatorStyle.leftDrawable = drawable != null ? drawable :
                context.getResources().getDrawable(R.drawable.icon_cut_left);



        drawable = typedArray.getDrawable(6);
        indicatorStyle.rightDrawable = drawable != null ? drawable :
                context.getResources().getDrawable(R.drawable.icon_cut_right);

        indicatorStyle.handles = new ArrayList<>();

        edgeMargin = typedArray.getDimensionPixelOffset(3, edgeMargin);

        drawable = typedArray.getDrawable(4);
        drawable = drawable != null ? drawable :
                context.getResources().getDrawable(R.drawable.ic_position_indicator);

        indicator = new TaskHelper(23, false);
        // The indicator's Rect starts empty at the origin; setMode, setDuration, moveHandle and
        // the touch code move it.
        indicator.primary = new Rect();

        indicator.secondary = drawable;
        int drawableWidth = indicator.getDrawableWidth();
        Drawable indicatorDrawable = (Drawable) indicator.secondary;
        // Throws if the helper hands back null for secondary after it was assigned.
        if (indicatorDrawable == null) {
            throw new RuntimeException("drawable is null on indicator");
        }
        // The drawable's own bounds are fixed at the origin, using the helper's drawable width and
        // the drawable's intrinsic height; onDraw translates the canvas to primary's corner, so
        // moving the indicator never changes these bounds.
        drawable.setBounds(0, 0, drawableWidth,
                indicatorDrawable.getIntrinsicHeight());

        // The TypedArray must be recycled after the last attribute read, and all reads are above
        // this line.
        typedArray.recycle();

        minDuration = 500;
        previewDuration = 3300;
        cutDuration = 1000;

        offsetToStartTime = true;
        drawSection = true;

        sectionList.tracks.clear();
        mode = Mode.NORMAL;

    }

    /**
     * Changed through setMode, which also repositions the boxes and the indicator, and directly by
     * setVideoPath, which skips that re-layout.
     */
    public Mode mode = Mode.NORMAL;

    /**
     * Switching to NORMAL drops all CUT tracks and re-centres the default box, then slides the
     * waveform so the box keeps its dragOffset from the waveform's left edge; switching to CUT
     * only moves the indicator. Example for NORMAL: with view width 1080 and box width 400, left
     * is 340, and a dragOffset of 100 puts the waveform's left edge at 240. A long box gets its
     * left edge on the centre line instead.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        if (Mode.NORMAL == mode) {
            sectionList.tracks.clear();
            CutSection defaultSection = sectionList.defaultTrack;
            // With no default box, the waveform and the indicator stay where they are.
            if (defaultSection == null) return;
            int left;
            if (isLongSection(defaultSection)) {
                left = getWidth() / 2;
            } else {
                left = (getWidth() - defaultSection.width) / 2;
            }
            defaultSection.layout(left, timeline.bounds.top,
                    left + defaultSection.width, timeline.bounds.bottom);
            // The indicator follows the box's left edge and keeps its current top.
            indicator.setBounds(left, ((Rect) indicator.primary).top);

            int offset = left - defaultSection.dragOffset;
            timeline.setBounds(offset, timeline.bounds.top,
                    offset + timeline.bounds.width(), timeline.bounds.bottom);

        } else if (Mode.CUT == mode) {
            Rect bounds = (Rect) indicator.primary;
            // In CUT the indicator sits left of the centre line by its own drawable width, the
            // same spot the CUT drag code uses; the listener hears about it only when this
            // actually moved it.
            int left = getWidth() / 2 - indicator.getDrawableWidth();
            if (left != bounds.left) {
                indicator.setBounds(left, bounds.top);

                if (indicatorListener != null) {
                    long indicatorTime = getIndicatorTime();
                    indicatorListener.updateTimeLabel(indicatorTime, false);
                }
            }
        }
        invalidate();
    }

    /**
     * 设置视频的最长时间
     *
     * @param maxDuration 最长时间
     */
    public void setMaxDuration(long maxDuration) {
        // Writes to timeline.requestedStart, while getMaxDuration reads timeline.durationMicros
        // rather than this field.
        if (timeline != null) timeline.requestedStart = maxDuration;
    }

    public Mode getMode() {
        return this.mode;
    }

    /**
     * Builds one CutSegment per CUT track in list order, or a single segment for the default box
     * when the track list is empty. A null default box yields a segment with start 0 and duration
     * 0, because both converters return 0 for null.
     */
    public List<CutSegment> getCutSegment() {
        List<CutSegment> segmentList = new ArrayList<>();

        ArrayList<CutSection> trackList = sectionList.tracks;
        if (trackList != null && !trackList.isEmpty()) {
            for (CutSection section : trackList) {
                segmentList.add(new CutSegment(videoPath,
                        getSectionStartTime2(section), getSectionDuration2(section)));
            }
        } else {
            CutSection section = sectionList.defaultTrack;
            segmentList.add(new CutSegment(videoPath, getSectionStartTime2(section),
                    getSectionDuration2(section)));
        }

        return segmentList;
    }

    /**
     * @param section 需要转换时间的目标
     * @return 目标对应的时长, 目标为null时返回0
     */
    public final long getSectionDuration2(CutSection section) {
        // The duration is the box's share of the waveform width: a 250 px box on a 1000 px
        // waveform with durationMicros 10,000,000 gives 2,500,000. The float ratio is truncated by
        // the long cast, and a zero-width waveform is not guarded here, unlike in timeToPixels.
        long duration = timeline.durationMicros;
        if (section == null || duration <= 0) return 0;
        return (long) (duration * ((section.width * 1.0f) / timeline.bounds.width()));
    }

    /**
     * @param section 需要转换时间的目标
     * @return 需要转换时间的目标在整个视频里面的开始时间, 目标为null时返回0
     */
    public final long getSectionStartTime2(CutSection section) {
        long duration = timeline.durationMicros;
        if (section == null || duration <= 0) return 0;
        // The start is measured from the waveform's left edge, not the view's: box left 350,
        // waveform left 100, width 1000 and duration 10,000,000 give 250/1000 × 10,000,000 =
        // 2,500,000. A box lying left of the waveform would give a negative time.
        return (long) (duration * (((section.bounds.left - timeline.bounds.left) * 1.0f) / timeline.bounds.width()));
    }

    /**
     * @return 整个视频的时长
     */
    public long getMaxDuration() {
        return timeline.durationMicros;
    }

    /**
     * @return 当前目标裁剪框的时长
     */
    public long getSectionDuration() {
        // A null target box yields 0 through getSectionDuration2.
        return getSectionDuration2(JumpCutTrackFinder.findTargetTrack(sectionList, mode));
    }

    public final long getIndicatorTime() {
        long dur = timeline.durationMicros;
        if (dur > 0) {
            // The divisor subtracts the indicator's drawable width, so an indicator whose left
            // edge is one drawable width before the waveform's right end maps to the full
            // duration. Example: waveform left 0, width 1000, drawable 20 and indicator left 490
            // give 490/980, which is half the duration.
            return (long) (dur * (((((Rect) indicator.primary).left - timeline.bounds.left) * 1.0f) /
                    (timeline.bounds.width() - indicator.getDrawableWidth())));
        } else {
            return 0;
        }
    }

    public int getSectionCount() {
        // NORMAL reports 1 even when no default box exists.
        if (mode == Mode.NORMAL) return 1;
        if (mode == Mode.CUT) return sectionList.tracks.size();
        return 0;
    }

    /**
     * @return 当前目标裁剪框的开始时间
     */
    public long getSectionStartTime() {
        // Picks the box whose start is reported: in CUT the first selected track, otherwise the
        // first track; an empty list or any other mode leaves null, which converts to 0.
        CutSection section;
        if (mode == Mode.NORMAL) section = sectionList.defaultTrack;
        else if (mode == Mode.CUT) {
            section = null;
            ArrayList<CutSection> cutableSections = sectionList.tracks;
            for (CutSection section1 : cutableSections) {
                if (section1.selected) {
                    section = section1;
                    break;
                }
            }
            if (section == null && !cutableSections.isEmpty()) {
                section = cutableSections.get(0);
            }
        } else {
            section = null;
        }
        return getSectionStartTime2(section);
    }

    /**
     * @return CUT模式下裁剪框的时长
     */
    public long getCutDuration() {
        return cutDuration;
    }

    /**
     * @return 预览时长
     */
    @SuppressWarnings("unused")
    public long getPreviewDuration() {
        return previewDuration;
    }

    @Override
    public final void computeScroll() {
        if (timeline == null) {
            return;
        }
        // Each animation frame turns the Scroller's absolute x into a delta from lastScrollX
        // (reset to 0 on ACTION_DOWN), clamps it, and moves the waveform by it. Example: waveform
        // left 100, box left 120 and diff +30 clamp diff to 20. A clamped diff of 0 aborts the
        // fling.
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            int diff = currX - lastScrollX;
            CutSection defaultTrack = sectionList.defaultTrack;
            Rect bounds = timeline.bounds;

            // With no default box there is no clamping at all, and CUT tracks are not shifted
            // either.
            if (defaultTrack != null) {
                // A short box in NORMAL stays fixed on screen and only the waveform moves beneath
                // it, without uncovering the box; in every other case the limit is the indicator
                // rect and the boxes move along with the waveform.
                if (mode == Mode.NORMAL && !isLongSection(defaultTrack)) {
                    Rect track = defaultTrack.bounds;
                    if (diff > 0 && bounds.left + diff > track.left) {
                        diff = track.left - bounds.left;
                    } else if (diff < 0 && bounds.right + diff < track.right) {
                        diff = track.right - bounds.right;
                    }
                } else {
                    Rect mIndicator = (Rect) indicator.primary;
                    if (diff > 0 && bounds.left + diff > mIndicator.left) {
                        diff = mIndicator.left - bounds.left;
                    } else if (diff < 0 && bounds.right + diff < mIndicator.right) {
                        diff = mIndicator.right - bounds.right;
                    }

                    if (diff != 0) {
                        switch (mode) {
                            case NORMAL:
                                defaultTrack.shift(diff);
                                break;
                            case CUT:
                                List<CutSection> sectionList = this.sectionList.tracks;
                                // Selection is decided from the bounds before this frame's shift:
                                // a track is selected when it contains the whole indicator rect.
                                for (CutSection section : sectionList) {
                                    if (section == null) continue;
                                    if (section.bounds.contains(mIndicator)) {
                                        section.selected = true;
                                    } else {
                                        section.selected = false;
                                    }
                                    section.shift(diff);
                                }
                                break;
                        }
                    }
                }
            }

            if (diff == 0) {
                scroller.abortAnimation();
            } else {
                timeline.shift(diff);
                postInvalidate();
                if (indicatorListener != null) {
                    long time = getIndicatorTime();
                    indicatorListener.updateTimeLabel(time, false);
                }
                // lastScrollX advances only when something moved; a zero diff aborts the scroller
                // instead.
                lastScrollX = currX;
            }
        }
    }

    public void setOnSectionChangedListener(OnSectionChangedListener listener) {
        this.sectionListener = listener;
    }

    public void setPreviewAll() {
        // Stays in place until setPreviewDuration, or setDuration or notifySectionChanged in
        // NORMAL, writes a new value.
        this.previewDuration = Long.MAX_VALUE;
    }


    public void setPreviewDuration(long previewDuration) {
        this.previewDuration = previewDuration;
    }

    /**
     * 设置视频需要显示那一块波形
     *
     * @param startTime 开始时间
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        if (timeline != null) {
            // Only copied into timeline.startMicros; none of the time converters in this class add
            // it.
            timeline.startMicros = startTime;
        }
    }

    /**
     * @param duration 裁剪框的时长
     */
    public void setDuration(long duration) {
        // A zero or negative duration is rejected with a RuntimeException before anything changes.
        if (duration <= 0) {
            throw new RuntimeException("duration is must be great than 0, current is " + duration);
        }
        // Resizes the target box to the pixel width of the duration and re-centres it: in NORMAL
        // as setMode does, in CUT centred on the indicator at the view's middle. The waveform, and
        // in CUT every other track, shifts by the same offset, so positions on the waveform are
        // kept. The box is then trimmed so that it overlaps neither the next track nor the
        // waveform's right end.
        CutSection section = JumpCutTrackFinder.findTargetTrack(sectionList, mode);
        if (section != null) {
            // If the waveform has no width or no duration yet, timeToPixels returns 0 and the box
            // is resized to width 0.
            int dstWidth = timeToPixels(duration);
            // true is the same flag the touch code passes when the right handle is dragged.
            section.resize(dstWidth, true);
            if (mode == Mode.NORMAL) {
                previewDuration = duration;

                Rect bounds = section.bounds;
                int left;
                if (isLongSection(section)) {
                    left = getWidth() / 2;
                } else {
                    left = (getWidth() - section.width) / 2;
                }
                // Example: a view 1080 wide and a new width of 300 give left 390; a box at left
                // 100 gets offset 290, which is applied to the box, the indicator and the
                // waveform.
                int offset = left - bounds.left;

                section.shift(offset);
                indicator.setBounds(left, ((Rect) indicator.primary).top);
                timeline.shift(offset);
            } else if (mode == Mode.CUT) {
                cutDuration = duration;
                indicator.setBounds(getWidth() / 2, ((Rect) indicator.primary).top);
                // Centres the box on the indicator's left edge: an indicator at 540 and a width of
                // 300 put the box's left edge at 390.
                int offset = ((Rect) indicator.primary).left - (dstWidth / 2) - section.bounds.left;
                section.shift(offset);

                timeline.shift(offset);

                for (CutSection section1 : sectionList.tracks) {
                    if (section1.equals(section)) continue;
                    section1.shift(offset);
                }
            }


            CutSection right = null;
            ArrayList<CutSection> sections = sectionList.tracks;
            int index = sections.indexOf(section);
            // Neighbours are found by list index here and in checkHandleMove, so the overlap
            // checks rely on the track list being ordered left to right.
            if (index >= 0 && sections.size() > index + 1) {
                right = sections.get(index + 1);
            }

            Rect sectionBounds = section.bounds;
            if (right != null && sectionBounds.right > right.bounds.left) {
                // An overlap of, say, 30 px into the next track shrinks the box by 30.
                int tmp = sectionBounds.right - right.bounds.left;
                section.resize(section.width - tmp, true);
            }

            if (sectionBounds.right > timeline.bounds.right) {
                // The trim against the waveform's end starts from dstWidth, not from the width
                // left by the previous trim.
                section.resize(dstWidth - (sectionBounds.right - timeline.bounds.right), true);
            }

            // Clears any handle highlight left over from a drag.
            section.leftHandle.setSelected(false);
            section.rightHandle.setSelected(false);

            invalidate();

            if (indicatorListener != null) {
                indicatorListener.updateTimeLabel(getIndicatorTime(), false);
            }
            if (sectionListener != null) {
                sectionListener.updateProgress(getSectionDuration2(section));
            }
        }
    }

    public void setOffsetToStartTime(boolean offsetToStartTime) {
        this.offsetToStartTime = offsetToStartTime;
    }

    public void setDrawSection(boolean drawSection) {
        this.drawSection = drawSection;
    }

    /**
     * 设置最短时长
     *
     * @param duration 最短时长
     */
    public void setMinDuration(long duration) {
        this.minDuration = duration;
    }

    /**
     * 设置视频的路径
     */
    public void setVideoPath(String videoPath) {

        // Loading a later video resets to a single, drawn NORMAL box; mode is set directly, so
        // setMode's re-layout does not run.
        if (!TextUtils.isEmpty(this.videoPath)) {
            this.drawSection = true;
            sectionList.tracks.clear();
            mode = Mode.NORMAL;
        }

        this.videoPath = videoPath;
        WaveformState timeline = this.timeline;

        // A previous loader is cancelled and released; then this thread waits on frameLock while
        // that loader reports unfinished, and resumes only when the lock is notified. The caller
        // is blocked for that time, and an interrupt is only logged before loading continues.
        if (timeline.loader != null) {
            if (!timeline.loader.finished) {
                timeline.loader.cancel(true);
            }
            timeline.release();
            try {
                synchronized (timeline.frameLock) {
                    if (!timeline.loader.finished) {
                        timeline.frameLock.wait();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Resets the cancel flag before the new loader starts.
        timeline.cancelled = false;

        // The frames list is created once and then reused; onDraw iterates it while the loader
        // works on the same state, and a CopyOnWriteArrayList iterator reads a snapshot, so
        // concurrent adds do not throw.
        if (timeline.frames == null) {
            timeline.frames = new CopyOnWriteArrayList<>();
        }
        timeline.loader = new WaveformLoader(timeline);
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queuing on the serial default executor.
        timeline.loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoPath);
    }

    public void setOnIndicatorChangedListener(JumpCutListener listener) {
        this.indicatorListener = listener;
    }

    /**
     * 设置CUT模式下裁剪框的时长
     */
    public void setCutDuration(long duration) {
        this.cutDuration = duration;
    }

    //<editor-fold desc="onTouch">
    /**
     * 时长转为像素
     *
     * @param duration 时长
     */
    public final int timeToPixels(long duration) {
        int pixels = 0;
        if (timeline != null) {
            int width = timeline.bounds.width();
            if (width > 0 && timeline.durationMicros > 0) {
                // This is the inverse of getSectionDuration2: pixels = duration ÷ durationMicros ×
                // timeline width. For example, 2,500,000 of 10,000,000 on a 1000 px waveform gives
                // 250. It returns 0 while the waveform has no width or no known duration.
                pixels = (int) ((duration * 1.0f / timeline.durationMicros) * width);
            }
        }
        return pixels;
    }

    /**
     * @param side 0:Left 1:Right
     * @return 0:不能移动 -1:到达边距 1:可以移动
     */
    public final int checkHandleMove(CutSection section, int side, int diff) {
        // Returns 0 when the moved edge would reach the neighbouring track, or the waveform's edge
        // when there is no neighbour; -1 when it would reach the margin line; otherwise 1. A box
        // that is not in the track list, such as the NORMAL default box, has no neighbours.
        // Example: width 1080 and edgeMargin 100 put the right line at 980, so a right edge at 970
        // with diff +15 gives -1.
        if (side == 0) {
            Rect sectionBounds = section.bounds;
            ArrayList<CutSection> sections = sectionList.tracks;
            CutSection left = null;
            int index = sections.indexOf(section);
            if (index > 0 && sections.size() > index - 1) {
                left = sections.get(index - 1);
            }
            if (((left != null) && (sectionBounds.left + diff <= left.bounds.right))
                    || ((left == null) && (sectionBounds.left + diff <= timeline.bounds.left))) {
                return 0;
            }
            int landLineLeft = getPaddingLeft() + edgeMargin;
            // The left line is the left padding plus edgeMargin; the right line below ignores
            // padding. Touching a line counts as reaching it.
            return sectionBounds.left + diff <= landLineLeft ? -1 : 1;
        } else if (side == 1) {
            int right = getWidth();
            Rect sectionBounds = section.bounds;
            ArrayList<CutSection> sections = sectionList.tracks;
            CutSection rightSection = null;
            int index = sections.indexOf(section);
            if (index >= 0 && sections.size() > index + 1) {
                rightSection = sections.get(index + 1);
            }

            if (((rightSection != null) && (sectionBounds.right + diff >= rightSection.bounds.left))
                    || ((rightSection == null) && (sectionBounds.right + diff >= timeline.bounds.right))) {
                return 0;
            }
            int landLineRight = right - edgeMargin;
            return sectionBounds.right + diff >= landLineRight ? -1 : 1;
        }
        // Any other side value is allowed.
        return 1;
    }

    public final boolean isLongSection(CutSection section) {
        // A box counts as long when it is wider than the measured width minus both margins, for
        // example above 880 px in a 1080 px view with edgeMargin 100; long boxes are anchored on
        // the centre line instead of centred.
        return section != null && section.width > (getMeasuredWidth() - (edgeMargin * 2));
    }

    //按下后是否发生过移动, 以及本次拖动是否被中断
    public boolean moved, interrupted;
    /**
     * Set on ACTION_DOWN only when a handle was hit and boxes are drawn; it decides whether the
     * rest of the gesture resizes a box or scrolls.
     */
    public boolean handleTouched;
    /**
     * The last Scroller x that computeScroll applied; it is reset to 0 on each ACTION_DOWN.
     */
    public int lastScrollX;


    /**
     * The down position is kept for the tap hit-test on ACTION_UP, and lastTouchX turns each move
     * into a delta.
     */
    public float touchDownX;
    public float touchDownY;
    public float lastTouchX;

    /**
     * When set, each ACTION_MOVE removes its pending messages with what 1.
     */
    public JumpCutPlaybackHandler scrollHandler;

    /**
     * Obtained on the first touch and cleared on each ACTION_DOWN; ACTION_UP reads its velocity
     * for the fling.
     */
    public VelocityTracker velocityTracker;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The target box is looked up anew from sectionList and mode for every event.
        Scroller scroller = this.scroller;
        TaskHelper indicator = this.indicator;
        JumpCutTrackFinder sectionList = this.sectionList;
        WaveformState timeline = this.timeline;
        CutSection mCutSection;

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        mCutSection = JumpCutTrackFinder.findTargetTrack(sectionList, mode);

        // ACTION_DOWN hit-tests the handles; ACTION_MOVE resizes or scrolls by the x delta since
        // the last event; ACTION_UP flings, snaps a resized box to the centre, or handles a tap.
        // Every event is consumed by returning true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastScrollX = 0;
                touchDownX = event.getX();
                lastTouchX = touchDownX;
                touchDownY = event.getY();
                if (mCutSection != null) {
                    boolean moving;
                    boolean visible;
                    // The box's moving and visible fields record which handle was pressed, left
                    // and right respectively; when both test true, the left one wins in
                    // ACTION_MOVE.
                    moving = mCutSection.leftHandle.touchBounds.contains((int) touchDownX, (int) touchDownY);
                    mCutSection.moving = moving;

                    visible = mCutSection.rightHandle.touchBounds.contains((int) touchDownX, (int) touchDownY);
                    mCutSection.visible = visible;
                    mCutSection.leftHandle.setSelected(moving);
                    mCutSection.rightHandle.setSelected(visible);

                    handleTouched = (moving || visible) && this.drawSection;
                } else {
                    handleTouched = false;
                }

                invalidate();
                // A new touch stops any running fling, so computeScroll does not move the waveform
                // during the drag.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                velocityTracker.clear();
                velocityTracker.addMovement(event);

                break;
            case MotionEvent.ACTION_MOVE:

                velocityTracker.addMovement(event);

                if (scrollHandler != null) {
                    scrollHandler.removeMessages(1);
                }
                // interrupted drops all further moves of this gesture until ACTION_UP clears it.
                if (interrupted) {
                    break;
                }
                moved = true;

                float currentX = event.getX();
                float currentY = event.getY();

                float deltaX = currentX - lastTouchX;

                if (handleTouched) {
                    if (mCutSection != null) {
                        boolean bool = mCutSection.moving;
                        int dragType = 0;
                        Handler handler = mCutSection.handler;

                        int maxWidth;
                        // Dragging the left handle changes the width by -deltaX, and the right
                        // handle by +deltaX; either way the width is kept at least
                        // section.position. Example: width 300 with the left handle moved by -20
                        // gives 320.
                        if (bool) {
                            dragType = 0;
                            maxWidth = mCutSection.width - (int) deltaX;
                            if (maxWidth < mCutSection.position) {
                                maxWidth = mCutSection.position;
                            }
                        } else if (mCutSection.visible) {
                            dragType = 1;
                            maxWidth = mCutSection.width + (int) deltaX;
                            if (maxWidth < mCutSection.position) {
                                maxWidth = mCutSection.position;
                            }
                        } else {
                            maxWidth = 0;
                        }

                        // 只有按住了某个手柄才调整裁剪框
                        if (bool || mCutSection.visible) {
                            int status = 1;
                            VideoJumpCutView mCutVideoView = mCutSection.owner;
                            if (mCutVideoView != null) {
                                // checkHandleMove is asked on the box's owner; with no owner,
                                // status stays 1 and the move is allowed.
                                status = mCutVideoView.checkHandleMove(mCutSection,
                                        dragType,
                                        (int) deltaX);
                            }
                            // With status 0 the move is dropped, and since lastTouchX still
                            // advances, that part of the finger travel is lost.
                            if (status == 1) {
                                mCutSection.width = maxWidth;
                                mCutSection.resize(maxWidth, dragType == 1);
                                if (mCutVideoView != null) {
                                    mCutVideoView.moveHandle(mCutSection, dragType);
                                }
                            } else if (status == -1) {
                                // At the margin line a message goes to the box's handler: what 1
                                // for the left handle, what 0 for the right, with arg1 10;
                                // ACTION_UP removes both kinds.
                                Message msg = handler.obtainMessage();
                                msg.what = dragType == 0 ? 1 : 0;
                                msg.arg1 = 10;
                                msg.sendToTarget();
                            }
                        }
                    }
                } else {
                    switch (mode) {
                        case NORMAL:
                            if (mCutSection != null ) {
                                Rect sectionBounds = mCutSection.bounds;

                                // A short box with boxes drawn stays put while the waveform slides
                                // under it, limited so the box stays on the waveform; dragOffset
                                // records the box's new distance from the waveform's left edge.
                                // Example: waveform left 100, box left 120 and deltaX +50 clamp
                                // diff to 20.
                                if (drawSection && !isLongSection(mCutSection)) {

                                    Rect bounds1 = (Rect) indicator.primary;
                                    indicator.setBounds(sectionBounds.left, bounds1.top);
                                    int diff = (int) deltaX;
                                    Rect bounds = timeline.bounds;
                                    if (deltaX > 0 && bounds.left + deltaX > sectionBounds.left) {
                                        diff = sectionBounds.left - bounds.left;
                                    } else if (deltaX < 0 && bounds.right + deltaX < sectionBounds.right) {
                                        diff = sectionBounds.right - bounds.right;
                                    }
                                    if (diff != 0) {
                                        timeline.shift(diff);
                                        mCutSection.dragOffset = sectionBounds.left - timeline.bounds.left;
                                        if (indicatorListener != null) {
                                            indicatorListener.updateTimeLabel(getIndicatorTime(), false);
                                        }
                                    }
                                }else {
                                    // Otherwise the indicator is parked left of centre, and box
                                    // and waveform move together, limited so the waveform still
                                    // covers the indicator.
                                    Rect bounds1 = (Rect) indicator.primary;
                                    indicator.setBounds(getWidth() / 2 - indicator.getDrawableWidth(), bounds1.top);
                                    int diff = (int) deltaX;
                                    Rect bounds = timeline.bounds;
                                    if (deltaX > 0 && bounds.left + deltaX > bounds1.left) {
                                        diff = bounds1.left - bounds.left;
                                    } else if (deltaX < 0 && bounds.right + deltaX < bounds1.right) {
                                        diff = bounds1.right - bounds.right;
                                    }
                                    if (diff != 0) {
                                        mCutSection.shift(diff);
                                        timeline.shift(diff);
                                        mCutSection.dragOffset = mCutSection.bounds.left - timeline.bounds.left;
                                        if (indicatorListener != null) {
                                            indicatorListener.updateTimeLabel(getIndicatorTime(), false);
                                        }
                                    }
                                }

                            }
                            break;
                        case CUT:
                            // CUT works like a long NORMAL box, but it moves every track and then
                            // selects whichever track contains the indicator rect after the move.
                            Rect bounds1 = (Rect) indicator.primary;
                            indicator.setBounds(getWidth() / 2 - indicator.getDrawableWidth(), bounds1.top);

                            int diff = (int) deltaX;
                            Rect bounds = timeline.bounds;
                            if (deltaX > 0 && bounds.left + deltaX > bounds1.left) {
                                diff = bounds1.left - bounds.left;
                            } else if (deltaX < 0 && bounds.right + deltaX < bounds1.right) {
                                diff = bounds1.right - bounds.right;
                            }

                            if (diff != 0) {
                                timeline.shift(diff);
                                for (CutSection section : sectionList.tracks) {
                                    section.shift(diff);

                                    section.dragOffset = section.bounds.left - timeline.bounds.left;
                                }
                                if (indicatorListener != null) {
                                    indicatorListener.updateTimeLabel(getIndicatorTime(), false);
                                }
                            }

                            for (CutSection section : sectionList.tracks) {
                                if (section.bounds.contains(bounds1)) {
                                    section.selected = true;
                                } else {
                                    section.selected = false;
                                }
                            }
                            break;
                    }
                    invalidate();
                }
                lastTouchX = currentX;
                break;
            case MotionEvent.ACTION_UP:

                velocityTracker.addMovement(event);
                if (interrupted) {
                    interrupted = false;
                }
                // A moved gesture without a handle passes half the finger's x velocity to the
                // Scroller, and computeScroll then applies it frame by frame.
                if (moved) {
                    if (!handleTouched || mCutSection == null) {
                        // computeCurrentVelocity(1000) gives the velocity in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        float xVelocity = velocityTracker.getXVelocity();
                        int initVelocity = (int) xVelocity / 2;
                        scroller.fling(getScrollX(), getScrollY(), initVelocity,
                                0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                        invalidate();
                    } else {
                        // Releasing a handle snaps the box to the view's centre: a long box puts
                        // the dragged edge on the centre line, and a short one is centred.
                        // Example: in a view 1080 wide, a short box of width 300 at left 100 moves
                        // to 390, an offset of 290.
                        boolean shouldShiftTracker = isLongSection(mCutSection);
                        int indicatorPosition = getWidth() / 2;

                        Handler handler = mCutSection.handler;
                        handler.removeMessages(1);
                        handler.removeMessages(0);
                        Rect mSectionRect = mCutSection.bounds;
                        boolean dragRight = false;
                        // updatedDragOffset is measured against the old left edge, which is read
                        // before layout changes the bounds.
                        int updatedDragOffset;

                        if (shouldShiftTracker) {
                            if (mCutSection.moving) {
                                updatedDragOffset = indicatorPosition - mSectionRect.left;
                                mCutSection.layout(indicatorPosition,
                                        mSectionRect.top,
                                        indicatorPosition + mCutSection.width,
                                        mSectionRect.bottom);
                            } else if (mCutSection.visible) {
                                dragRight = true;
                                int startX = indicatorPosition - mCutSection.width;
                                updatedDragOffset = startX - mSectionRect.left;
                                mCutSection.layout(startX,
                                        mSectionRect.top,
                                        indicatorPosition,
                                        mSectionRect.bottom);
                            } else {
                                updatedDragOffset = 0;
                            }

                        } else {
                            dragRight = mCutSection.visible;
                            int startX = indicatorPosition - (mCutSection.width / 2);
                            updatedDragOffset = startX - mSectionRect.left;
                            mCutSection.layout(startX,
                                    mSectionRect.top,
                                    startX + mCutSection.width,
                                    mSectionRect.bottom);
                        }

                        // The waveform, and in CUT the other tracks, shift by the same offset, so
                        // the box keeps its place on the waveform and its converted times.
                        VideoJumpCutView parentView = mCutSection.owner;
                        if (parentView != null) {
                            switch (parentView.mode) {
                                case NORMAL:
                                    parentView.timeline.shift(updatedDragOffset);
                                    mCutSection.dragOffset = mCutSection.bounds.left - parentView.timeline.bounds.left;
                                    break;
                                case CUT:
                                    for (CutSection section : parentView.sectionList.tracks) {
                                        if (section.equals(mCutSection)) continue;
                                        section.shift(updatedDragOffset);
                                    }
                                    parentView.timeline.shift(updatedDragOffset);
                                    mCutSection.dragOffset = mCutSection.bounds.left - parentView.timeline.bounds.left;
                                    break;
                            }

                            // The indicator lands on the box's left edge, or after a right-handle
                            // drag on its right edge minus the drawable width, and takes the box's
                            // top as its top.
                            if (!dragRight){
                                parentView.indicator.setBounds(mSectionRect.left, mSectionRect.top);
                            }else if (dragRight){
                                parentView.indicator.setBounds(
                                        mSectionRect.right - parentView.indicator.getDrawableWidth(),
                                        mSectionRect.top);
                            }

                            parentView.invalidate();

                            if (parentView.indicatorListener != null) {
                                parentView.indicatorListener.updateTimeLabel(parentView.getIndicatorTime(), false);
                            }
                        }
                    }
                } else {
                    // A gesture with no movement is a tap: the last track under the down point
                    // becomes selected and all others are unselected, then the tracks and the
                    // waveform shift so that this track's left edge lands on the centre. Only the
                    // track list is tested, not the default box.
                    CutSection updatedSection = null;
                    int dragX = (int) touchDownX;
                    int dragY = (int) touchDownY;

                    for (CutSection section : sectionList.tracks) {
                        if (section.bounds.contains(dragX, dragY)) {
                            section.selected = true;
                            updatedSection = section;
                        } else {
                            section.selected = false;
                        }
                    }

                    if (updatedSection != null) {
                        int indicatorX = getWidth() / 2;
                        int updatedDragOffset = indicatorX - updatedSection.bounds.left;

                        for (CutSection section : sectionList.tracks) {
                            section.shift(updatedDragOffset);
                        }
                        timeline.shift(updatedDragOffset);

                        invalidate();

                        if (indicatorListener != null) {
                            indicatorListener.updateTimeLabel(getIndicatorTime(), false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    /**
     * 重新调整位置
     */
    public final void moveHandle(CutSection section, int handle) {
        // Runs after each accepted resize step. For the left handle the indicator follows the
        // box's left edge and dragOffset is refreshed; for the right handle the indicator sits at
        // the right edge minus its drawable width. Other handle values do nothing, and both handle
        // paths end in notifySectionChanged.
        if (handle == 0) {
            TaskHelper indicator = this.indicator;
            Rect left = section.bounds;
            indicator.setBounds(left.left, left.top);
            section.dragOffset = section.bounds.left - timeline.bounds.left;
            invalidate();
            if (indicatorListener != null) {
                indicatorListener.updateTimeLabel(getIndicatorTime(), false);
            }
            notifySectionChanged();
        } else if (handle == 1) {
            TaskHelper indicator = this.indicator;
            Rect right = section.bounds;
            indicator.setBounds(right.right - indicator.getDrawableWidth(), right.top);
            invalidate();
            if (indicatorListener != null) {
                indicatorListener.updateTimeLabel(getIndicatorTime(), false);
            }
            notifySectionChanged();
        }
    }

    public final void notifySectionChanged() {

        // The new duration is stored as previewDuration in NORMAL or as cutDuration in CUT before
        // the listener gets it, so the getters match what was reported.
        long duration = getSectionDuration2(JumpCutTrackFinder.findTargetTrack(sectionList, mode));
        switch (mode) {
            case NORMAL:
                previewDuration = duration;
                break;
            case CUT:
                cutDuration = duration;
                break;
        }

        if (sectionListener != null) {
            sectionListener.updateProgress(duration);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps the waveform's horizontal placement and stretches it to the full measured height,
        // so scrolling done before a relayout is preserved.
        timeline.setBounds(timeline.bounds.left,
                0,
                timeline.bounds.right,
                getMeasuredHeight());
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        WaveformState timeline = this.timeline;

        Rect mRect = timeline.bounds;
        // Frames are drawn side by side from the waveform's left edge, and each one advances x by
        // its own width.
        int currentX = mRect.left;
        int currentY = mRect.top;
        for (Bitmap bitmap : timeline.frames) {
            canvas.drawBitmap(bitmap, currentX, currentY, timeline.paint);
            currentX += bitmap.getWidth();
        }

        // Boxes are drawn over the waveform and under the indicator.
        if (drawSection) {

            switch (mode) {
                case NORMAL:
                    if (sectionList.defaultTrack != null) {
                        sectionList.defaultTrack.draw(canvas);
                    }
                    break;
                case CUT:
                    CutSection selectedSection = null;
                    for (CutSection section : sectionList.tracks) {
                        //先不绘制选中目标，否则位于顶层无法看到其他目标
                        if (section.selected) {
                            selectedSection = section;
                        } else {
                            section.draw(canvas);
                        }
                    }
                    if (selectedSection != null) {
                        //最后绘制选中目标，位于顶层
                        selectedSection.draw(canvas);
                    }
                    break;
            }
        }

        TaskHelper indicator = this.indicator;

        if (indicator.secondary != null) {
            // The drawable's bounds stay at the origin; translating the canvas to primary's corner
            // places the indicator there, and restore undoes the translation.
            canvas.save();
            Rect primary = (Rect) indicator.primary;
            canvas.translate(primary.left, primary.top);
            ((Drawable) indicator.secondary).draw(canvas);
            canvas.restore();

        }
    }
    //</editor-fold>
}
