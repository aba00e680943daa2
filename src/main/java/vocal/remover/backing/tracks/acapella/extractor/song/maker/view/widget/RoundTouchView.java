/*
 * Draws a rotary knob: a circle outline, a dotted arc track from startAngle through sweepAngle, a
 * progress arc up to the thumb angle and an index line rotated to it. initAttributes reads sizes,
 * value range and angles from XML attributes. onMeasure then fixes the view size, center and arc
 * bounds from those sizes, and onDraw uses them. Touch drags turn the change in finger angle into
 * a value change through setValue, which clamps, recomputes the thumb angle, redraws and posts a
 * ValueNotifier to the view's message queue. Touch down and release post notifiers too, and the
 * release flags a quick double tap.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import control.AdjustSpeedThread;
import control.ProgressListener;
import control.ValueNotifier;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class RoundTouchView extends View {
    /**
     * Time of the last touch down. A second down within doubleTapTimeout sets isDoubleTap, and the
     * release then decides whether it counts as a reset tap.
     */
    public long lastTapTime;
    public boolean isDoubleTap;
    public long tapTimeout, doubleTapTimeout;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // getAction is compared as is, so pointer-down and pointer-up actions of extra fingers
        // match none of the branches and only reach the superclass call.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            valueAtTouchDown = value;
            touchDownX = event.getX();
            touchDownY = event.getY();
            long l = SystemClock.elapsedRealtime();
            if ((l - lastTapTime) < doubleTapTimeout) {
                isDoubleTap = true;
            }
            lastTapTime = l;
            float locationX = event.getX();
            float locationY = event.getY();

            // Finger angle in degrees. atan2 runs clockwise from the +x axis on screen because y
            // grows downward; subtracting 90 puts 0 straight down, and negatives are shifted into
            // 0–360. Only differences of these angles are used, so their zero need not match the
            // drawing.
            float v = (float) (Math.atan2(locationY - centerY, locationX - centerX) * 180 / Math.PI) - 90;
            touchStartAngle = v < 0 ? v + 360 : v;
            // Stop each ancestor from taking over the gesture while the knob is being turned.
            setParentsDisallowIntercept(getParent(), true);
            ValueNotifier valueNotifier = new ValueNotifier(this, 1);
            post(valueNotifier);
        } else if (action == MotionEvent.ACTION_MOVE) {
            float xOffset = touchDownX - event.getX();
            float yOffset = touchDownY - event.getY();
            // Ignore movement until the finger has moved touchSlop pixels on either axis from
            // where it went down.
            if (Math.abs(xOffset) >= touchSlop || Math.abs(yOffset) >= touchSlop) {
                float locationX = event.getX();
                float locationY = event.getY();

                float v = (float) (Math.atan2(locationY - centerY, locationX - centerX) * 180 / Math.PI) - 90;
                v = v < 0 ? v + 360 : v;
                // The angle change as a share of the sweep, scaled to the value range and added to
                // the value at touch down. Example: sweep 270, range 0–100, a 27-degree clockwise
                // turn adds 10. Crossing the 0/360 wrap shifts the difference by about 360
                // degrees, and setValue clamps the result.
                final float value = (v - touchStartAngle) / sweepAngle;
                setValue(valueAtTouchDown + (maxValue - minValue) * value);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setParentsDisallowIntercept(getParent(), false);
            boolean isResetTap = false;
            // A reset tap is the second of two quick downs, released within tapTimeout of that
            // down. lastTapTime is zeroed so a third tap starts a new pair.
            if (isDoubleTap) {
                isDoubleTap = false;
                if (SystemClock.elapsedRealtime() - lastTapTime <= tapTimeout) {
                    isResetTap = true;
                }
                lastTapTime = 0;
            }
            ValueNotifier valueNotifier = new ValueNotifier(this, isResetTap);
            post(valueNotifier);
        }
        // Always consume the event so this view keeps receiving the rest of the gesture.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Half opacity marks the disabled state; setValue also uses 0.5 for a zero value while
        // enabled.
        this.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Recurses up the parent chain, calling requestDisallowInterceptTouchEvent on each ancestor
     * until getParent returns null.
     */
    public static void setParentsDisallowIntercept(ViewParent viewParent, boolean disallowIntercept) {
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(disallowIntercept);
            final ViewParent parent = viewParent.getParent();
            setParentsDisallowIntercept(parent, disallowIntercept);
        }
    }

    public Paint arcPaint;
    public Paint indexPaint;
    /**
     * Angles are in degrees with 0 at 12 o'clock, running clockwise. After initAttributes,
     * endAngle may exceed 360 so that sweepAngle = endAngle - startAngle stays positive.
     */
    public float startAngle;
    public float endAngle;
    public int circleRadius;
    public float sweepAngle;
    // 固定尺寸
    public int innerGap;
    public int edgePadding; // 小圆边缘到轨迹的间距

    public float value;
    public float maxValue;
    public float minValue;
    public int progressColor;
    public int trackColor;
    /**
     * Angle of the index line and end of the progress arc, derived from value in setValue.
     */
    public float thumbAngle;

    //move event
    public float valueAtTouchDown;

    public AdjustSpeedThread sliderChangedListener;
    public ProgressListener touchListener;

    // Touch Event
    public float touchDownX;
    public float touchDownY;
    public float touchStartAngle;

    public int touchSlop;

    public RoundTouchView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public float centerX;
    public float centerY;

    public float indexLineEndY;

    public RectF arcBounds; // 轨迹的边界

    public TextPaint textPaint;

    public final void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index from the RoundTouchView styleable, with dp defaults
        // converted to pixels.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundTouchView);
        // 控制尺寸
        innerGap = ta.getDimensionPixelOffset(4,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
        circleRadius = ta.getDimensionPixelOffset(2,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        edgePadding = ta.getDimensionPixelOffset(0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics()));

        int viewSize = ta.getDimensionPixelOffset(6,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()));

        maxValue = ta.getFloat(8, 100);
        minValue = ta.getFloat(7, 0.0f);

        float middleValue = ta.getFloat(3, 1.0f);
        // 控制角度
        endAngle = ta.getFloat(5, 135);
        endAngle = endAngle % 360;
        startAngle = ta.getFloat(1, 225);
        startAngle = startAngle % 360;

        ta.recycle();

        // If the end angle is not past the start, it is pushed a full turn ahead. Example: the
        // defaults 225 and 135 give an end of 495 and a sweep of 270.
        if (endAngle <= startAngle) {
            endAngle += 360;
        }
        sweepAngle = endAngle - startAngle;

        // A starting value above maxValue makes the next setValue see a change, so thumbAngle,
        // alpha and a notification are set up. setValue clamps the 0 up to minValue when minValue
        // is above 0.
        value = maxValue + 1;
        setValue(0);

        // 小圆
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(innerGap);
        textPaint.setColor(context.getColor(R.color.white));
        textPaint.setColor(context.getColor(R.color.gray));
        textPaint.setStyle(Paint.Style.STROKE);
        // textPaint serves only as the stroke for the circle outline, 13% of the radius wide.
        textPaint.setStrokeWidth(circleRadius * 0.13f);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);

        // 小尖尖
        indexPaint = new Paint();
        indexPaint.setAntiAlias(true);
        indexPaint.setStrokeWidth(circleRadius * 0.13f);
        indexPaint.setStrokeJoin(Paint.Join.ROUND);
        indexPaint.setStrokeCap(Paint.Cap.ROUND);
        indexPaint.setColor(context.getColor(R.color.gray));

        // 轨迹
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(circleRadius * 0.20f);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        progressColor = context.getColor(R.color.gray);
        trackColor = context.getColor(R.color.deep_gray);
        arcPaint.setColor(trackColor);

        // Gesture thresholds come from the platform so they match system taps and scrolling.
        tapTimeout = ViewConfiguration.getTapTimeout();
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        arcBounds = new RectF();
    }

    public float getValue() {
        return value;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //小圆
        canvas.drawCircle(centerX, centerY, circleRadius, textPaint);
        // 绘制轨迹
        arcPaint.setColor(trackColor);
        // drawArc counts 0 at 3 o'clock, so subtracting 90 makes the knob angles count from 12
        // o'clock. Both arcs use the dash effect set in onMeasure.
        canvas.drawArc(arcBounds, startAngle - 90, sweepAngle, false, arcPaint);
        // 绘制进度
        arcPaint.setColor(progressColor);
        canvas.drawArc(arcBounds, startAngle - 90,
                (thumbAngle - startAngle), false, arcPaint);
        // 画指示线
        canvas.save();
        // Rotating the canvas about the center turns the vertical line from the center up to
        // indexLineEndY toward thumbAngle.
        canvas.rotate(thumbAngle, centerX, centerY);
        canvas.drawLine(centerX, centerY, centerX, indexLineEndY, indexPaint);
        canvas.restore();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored. The view asks for the circle diameter plus innerGap on each
        // side horizontally, edgePadding on every side, and the padding. It also places the center
        // and arc bounds that onDraw needs, so drawing depends on measure having run.
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int tempWidth = circleRadius * 2 + (innerGap * 2);
        int tempHeight = circleRadius * 2;
        centerX = paddingLeft + (edgePadding) + circleRadius + (innerGap);
        centerY = paddingTop + (edgePadding) + circleRadius;
        // The index line ends 0.4 radius below the top of the circle, so it is 0.6 radius long.
        indexLineEndY = circleRadius * 0.40f + (paddingTop + edgePadding);

        // 计算轨迹所在圆的边界
        float trackRadius = circleRadius + edgePadding - arcPaint.getStrokeWidth() * 0.55f;
        arcBounds.set(
                centerX - trackRadius,
                centerY - trackRadius,
                centerX + trackRadius,
                centerY + trackRadius
        );
        // The dash period is a tenth of the arc length; with near-zero dashes and round caps, each
        // dash draws as a dot. Example: 2π × 70.5 × 270/360 / 10 ≈ 33.2 px, giving 11 dots along
        // the 270-degree track.
        double width = 2 * trackRadius * Math.PI * (sweepAngle / 360) / 10;
        // 创建中间断开的路径效果（用于绘制虚线轨迹）
        arcPaint.setPathEffect(
                new DashPathEffect(new float[]{0.001f, (float) (width - 0.1f)}, 0)
        );
        setMeasuredDimension(
                (paddingLeft + paddingRight + tempWidth) + 2 * edgePadding,
                (paddingTop + paddingBottom + tempHeight) + 2 * edgePadding
        );
    }

    public void setValue(float value) {
        // Clamp to the range, then act only on a real change. It updates thumbAngle linearly, dims
        // to half opacity at value 0 while enabled, redraws and posts a ValueNotifier. Example:
        // range 0–100, start 225, sweep 270 and value 50 give thumbAngle 360.
        if (value < minValue) {
            value = minValue;
        }
        if (value > maxValue) {
            value = maxValue;
        }
        if (this.value != value) {
            if (value >= minValue && value <= maxValue) {
                this.value = value;
                this.thumbAngle = (value - minValue) * sweepAngle / (maxValue - minValue) + startAngle;
                if (this.isEnabled()) {
                    this.setAlpha(this.value == 0.0f ? 0.5f : 1.0f);
                }
                invalidate();
                ValueNotifier valueNotifier = new ValueNotifier(this, 0);
                post(valueNotifier);
            }
        }
    }

    public void setOnSliderChangedListener(AdjustSpeedThread listener) {
        this.sliderChangedListener = listener;
    }

    public void setLrTouchListener(ProgressListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setFromTo(float from, float to) {
        // Only the bounds change. value and thumbAngle keep their old numbers until the next
        // setValue clamps and recomputes them.
        if (maxValue == to && minValue == from) {
            return;
        }
        this.maxValue = to;
        this.minValue = from;
    }

    public void setIndexColor(int color) {
        indexPaint.setColor(color);
        invalidate();
    }

    public void setLeftText(String left) {
    }

    public void setRightText(String right) {
    }

    public void setTextXOffset(float textXOffset) {
    }
}
