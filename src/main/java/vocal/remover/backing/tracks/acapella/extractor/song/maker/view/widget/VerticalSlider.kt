/*
 * A custom vertical slider View. It draws a track, an active segment running from startValue to
 * value, a round start marker, the thumb and an optional text label. Touch y is mapped to a
 * fraction of the track and then to a value, which setValue clamps to the range and snaps to
 * stepSize. Value listeners fire on every change, and touchListeners fire once when a drag ends.
 * Range, value, step and direction are restored across instance state, but colors, startValue and
 * sizes are not.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.Cap
import android.graphics.Paint.Style
import android.graphics.RectF
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.max
import kotlin.math.round
import state.SliderState
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R

@SuppressLint("ClickableViewAccessibility")
class VerticalSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Anchor of the active segment and position of the start marker. It is in value units but is
     * not clamped, so values outside the range pin the marker to a track end.
     */
    var startValue: Float = 0f
    var inverted: Boolean = false
    /**
     * Radius of the start marker only. The thumb and the track insets use thumbRadiusPx.
     */
    var thumbRadius: Float = 6f
    /**
     * Called on every draw with the current value; when this is null no label is drawn.
     */
    var labelFormater: ((VerticalSlider, Float) -> String)? = null

    var thumbRadiusPx: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics)
        private set

    private var valueFrom = 0f
    private var valueTo = 1f
    private var stepSize = 0f // 0 = continuous
    private var value = 0f

    // Sizing
    var trackWidthPx: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)
        private set
    private var trackLength = 0f
    private var trackX = 0f
    private var trackTop = 0f
    private var trackBottom = 0f
    private var trackOffsetX: Float = 0f
    // Paints
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Label drawn next to the thumb
    private var labelOffsetX: Float = 0f
    private var labelOffsetY: Float = 0f
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)


    private val trackRect = RectF()

    // Callbacks
    private val valueListeners = mutableListOf<(VerticalSlider)->Unit>()
    /**
     * Called only when a drag ends, after the final value is applied, and not on programmatic
     * setValue.
     */
    val touchListeners = mutableListOf<(VerticalSlider)->Unit>()
    private var dragging = false

    companion object {
        @JvmStatic
        fun clamp(value: Float, a: Float, b: Float): Float {
            val min = minOf(a, b); val max = maxOf(a, b)
            return when {
                value < min -> min
                value > max -> max
                else -> value
            }
        }
    }

    init {
        val defaultInactive = resolveThemeColor(android.R.attr.colorControlNormal, 0xFFBDBDBD.toInt())
        val defaultActive = resolveThemeColor(android.R.attr.colorAccent, 0xFF3F51B5.toInt())
        val defaultThumb = resolveThemeColor(android.R.attr.colorAccent, 0xFF3F51B5.toInt())

        // Styleable values are read by index straight into the matching fields. The initial value
        // defaults to valueFrom when it is not set.
        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.VerticalSlider, 0, 0)
            try {
                valueFrom = typedArray.getFloat(13, valueFrom)
                valueTo = typedArray.getFloat(14, valueTo)
                stepSize = typedArray.getFloat(6, stepSize)
                value = typedArray.getFloat(12, valueFrom)
                thumbRadiusPx = typedArray.getDimension(8, thumbRadiusPx)
                trackWidthPx = typedArray.getDimension(11, trackWidthPx)
                val inactiveColor = typedArray.getColor(10, defaultInactive)
                val activeColor = typedArray.getColor(9, defaultActive)
                val thumbColor  = typedArray.getColor(7, defaultThumb)

                inverted    = typedArray.getBoolean(5, inverted)
                startValue  = typedArray.getFloat(2, startValue)
                // This default is 6 raw pixels, not dp. Without attrs the field keeps its 6f
                // initializer.
                thumbRadius = typedArray.getDimension(0, 6f)
                typedArray.getColor(1, -1)
                val labelSize  = typedArray.getDimension(3, 24f)
                trackOffsetX = typedArray.getDimension(4, 24f)
                trackPaint.color = inactiveColor
                activePaint.color = activeColor
                thumbPaint.color = thumbColor
                labelPaint.color = context.getColor(R.color.material_color_white_1)
                // put label next to the thumb
                labelOffsetY = labelSize * 0.39f
                // The label sits right of the thumb by the thumb radius plus 30% of the text size,
                // and its baseline drops 39% of the text size below the thumb center. With
                // labelSize 24 and thumbRadiusPx 10 this gives offsets 17.2 and 9.36.
                labelOffsetX = labelSize * 0.3f + thumbRadiusPx
                labelPaint.textSize = labelSize
            } finally {
                typedArray.recycle()
            }
        } else {
            trackPaint.color = defaultInactive
            activePaint.color = defaultActive
            thumbPaint.color = defaultThumb
            labelPaint.color = context.getColor(R.color.material_color_white_1)
        }

        // Stroke settings come after the attribute block because trackWidthPx may have been read
        // from attrs.
        trackPaint.style = Style.STROKE
        trackPaint.strokeWidth = trackWidthPx
        trackPaint.strokeCap = Cap.ROUND
        activePaint.style = Style.STROKE
        activePaint.strokeWidth = trackWidthPx
        activePaint.strokeCap = Cap.ROUND
        thumbPaint.style = Style.FILL

        // Only clamped here, not snapped, so an XML value between steps is kept until the next
        // setValue or setStepSize.
        value = clamp(value, valueFrom, valueTo)
    }

    /**
     * Reads a single theme attribute and returns fallback when the theme does not define it.
     */
    private fun resolveThemeColor(attr: Int, fallback: Int): Int {
        val tv = context.theme.obtainStyledAttributes(intArrayOf(attr))
        val color = tv.getColor(0, fallback)
        tv.recycle()
        return color
    }

    // ===== Public API =====
    fun getValue(): Float = value
    fun getValueFrom(): Float = valueFrom
    fun getValueTo(): Float = valueTo
    fun getStepSize(): Float = stepSize

    /**
     * The range setters clamp the value without snapping it and without notifying value listeners.
     */
    fun setValueFrom(v: Float) { valueFrom = v; value = clamp(value, v, valueTo); invalidate() }
    fun setValueTo(v: Float) { valueTo = v; value = clamp(value, valueFrom, v); invalidate() }
    /**
     * A negative step is treated as 0, which means continuous, and the current value is re-snapped
     * to the new step.
     */
    fun setStepSize(step: Float) { stepSize = if (step < 0f) 0f else step; value = snapToStep(value); invalidate() }
    /**
     * The start marker and the thumb share thumbPaint, so both change color; the inactive track
     * keeps its color.
     */
    fun setActiveColor(c: Int) { thumbPaint.color = c; activePaint.color = c; invalidate() }

    fun setRange(from: Float, to: Float) {
        valueFrom = from; valueTo = to; value = clamp(value, from, to); invalidate()
    }

    fun setValue(v: Float, fromUser: Boolean = false) {
        // Clamp, then snap. With range 0..10 and step 2, setValue(7.1f) gives round(3.55) = 4, so
        // the value becomes 8. Listeners run only when the snapped result differs from the current
        // value.
        val snapped = snapToStep(clamp(v, valueFrom, valueTo))
        if (snapped != value) {
            value = snapped
            invalidate()
            for (l in valueListeners) l(this)
        }
    }

    // ===== Layout & drawing =====
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Start with base center X
        val baseCenterX = paddingLeft + (w - paddingLeft - paddingRight) / 2f

        // Move the track LEFT by the configured offset
        trackX = baseCenterX - trackOffsetX

        // Track vertical bounds
        trackTop = (paddingTop + thumbRadiusPx)
        trackBottom = (h - paddingBottom - thumbRadiusPx)
        // Floored at 0 for views too short for two thumb radii. setValueFromY ignores touches
        // while this is 0.
        trackLength = max(0f, trackBottom - trackTop)

        // Rect around the track, centered on the (moved) trackX
        trackRect.set(trackX - trackWidthPx / 2f, trackTop, trackX + trackWidthPx / 2f, trackBottom)

        trackPaint.strokeWidth = trackWidthPx
        activePaint.strokeWidth = trackWidthPx
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Track
        canvas.drawLine(trackX, trackTop, trackX, trackBottom, trackPaint)

        // An empty range gives fraction 0 for both points, so the thumb and the marker sit at the
        // track's start end.
        val endFrac = if (valueTo == valueFrom) 0f else (value - valueFrom) / (valueTo - valueFrom)
        val startFrac = if (valueTo == valueFrom) 0f else (startValue - valueFrom) / (valueTo - valueFrom)
        val endY = valueToY(endFrac)
        val startY = valueToY(startFrac)
        // Drawn between the anchor and the thumb, so the active segment can grow toward either end
        // depending on which side of startValue the value lies.
        canvas.drawLine(trackX, endY, trackX, startY, activePaint)

        // start marker, then the thumb
        canvas.drawCircle(trackX, startY, thumbRadius, thumbPaint)
        canvas.drawCircle(trackX, endY, thumbRadiusPx, thumbPaint)

        labelFormater?.let {
            val text = it(this, value)
            canvas.drawText(text, trackX + labelOffsetX, endY + labelOffsetY, labelPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width asks only for the thumb diameter plus padding; trackOffsetX and the label are not
        // included.
        val desiredWidth = (thumbRadiusPx * 2 + paddingLeft + paddingRight).toInt()
        val desiredHeight = suggestedMinimumHeight
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec))
    }

    // ===== Touch =====
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The slider keeps the whole gesture from ancestors and jumps to the pressed
                // position right away. Returning true ensures that move and up events follow.
                parent.requestDisallowInterceptTouchEvent(true)
                dragging = true
                setValueFromY(y)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    setValueFromY(y)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    // The final position is applied before touchListeners run, so they see the
                    // released value. Cancel uses its y the same way.
                    setValueFromY(y)
                    dragging = false
                    for (l in touchListeners) l(this)
                    parent.requestDisallowInterceptTouchEvent(false)
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    // ===== Helpers =====
    private fun valueToY(frac: Float): Float {
        val f = clamp(frac, 0f, 1f)
        // Not inverted, fraction 0 sits at the bottom. With top 10, bottom 190 and fraction 0.25,
        // this yields 145, or 55 when inverted.
        return if (!inverted) trackBottom - f * trackLength else trackTop + f * trackLength
    }

    /**
     * Steps are counted from valueFrom rather than from 0, so a range 1..10 with step 2 snaps onto
     * 1, 3, 5 and so on.
     */
    fun snapToStep(v: Float): Float {
        if (stepSize <= 0f) return v
        val steps = round((v - valueFrom) / stepSize)
        return valueFrom + steps * stepSize
    }

    private fun setValueFromY(y: Float) {
        if (trackLength <= 0f) return
        var clampedY = y
        if (clampedY < trackTop) clampedY = trackTop
        if (clampedY > trackBottom) clampedY = trackBottom
        // This is the inverse of valueToY. With top 10, bottom 190 and y = 100, the fraction is
        // 0.5, which maps to 5 in a 0..10 range.
        val frac = if (!inverted) { (trackBottom - clampedY) / trackLength } else { (clampedY - trackTop) / trackLength }
        val raw = valueFrom + frac * (valueTo - valueFrom)
        // Routes through setValue so that clamping, snapping and listener notification are shared
        // with programmatic changes.
        setValue(raw, fromUser = true)
    }

    // Saved state so orientation changes keep value
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val saved = SliderState(superState)
        saved.value = value
        saved.valueFrom = valueFrom
        saved.valueTo = valueTo
        saved.stepSize = stepSize
        saved.inverted = inverted
        return saved
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is SliderState) {
            super.onRestoreInstanceState(state.superState)
            // Restored values are assigned directly, without clamping, snapping or calling
            // listeners.
            value = state.value
            valueFrom = state.valueFrom
            valueTo = state.valueTo
            stepSize = state.stepSize
            inverted = state.inverted
            invalidate()
        } else {
            super.onRestoreInstanceState(state)
        }
    }
}
