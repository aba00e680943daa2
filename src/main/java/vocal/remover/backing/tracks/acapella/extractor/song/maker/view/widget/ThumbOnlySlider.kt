/*
 * A Material Slider that starts a drag only when the press lands near the thumb; presses elsewhere
 * on the track are refused. ACTION_DOWN computes the thumb's x from the value fraction, mirrored
 * for RTL, and sets thumbTouched. That flag decides whether move, up and cancel events reach
 * Slider. A press on the thumb blocks parent interception, and up or cancel always releases it
 * again.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.slider.Slider
import kotlin.math.abs

open class ThumbOnlySlider : Slider {

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

  private var thumbTouched = false
  /**
   * Tracks whether this view blocked parent interception, so that only a gesture that blocked it
   * releases it.
   */
  private var parentInterceptDisabled = false

  @SuppressLint("ClickableViewAccessibility")
  final override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        val touchX = event.x
        val sliderWidth = width - paddingLeft - paddingRight
        if (sliderWidth > 0) {
          // Example: width 300 with 20 px padding on each side gives sliderWidth 260, and value 25
          // in 0..100 gives fraction 0.25. thumbX is then 85 for LTR and 215 for RTL.
          val fraction = (value - valueFrom) / (valueTo - valueFrom)
          val thumbX = if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            paddingLeft + sliderWidth * (1 - fraction)
          } else {
            paddingLeft + sliderWidth * fraction
          }
          val thumbTouchSlop =
            resources.getDimensionPixelSize(android.R.dimen.app_icon_size) / 2f
          thumbTouched = abs(touchX - thumbX) <= thumbTouchSlop
        } else {
          thumbTouched = false
        }
        if (thumbTouched) {
          parentInterceptDisabled = true
          parent?.requestDisallowInterceptTouchEvent(true)
        }
      }

      MotionEvent.ACTION_MOVE -> {
        return if (thumbTouched) super.onTouchEvent(event) else false
      }

      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        val handled = if (thumbTouched) super.onTouchEvent(event) else false
        if (parentInterceptDisabled) {
          parent?.requestDisallowInterceptTouchEvent(false)
          parentInterceptDisabled = false
        }
        thumbTouched = false
        return handled
      }

      else -> return super.onTouchEvent(event)
    }
    // Reached only for ACTION_DOWN. Returning false for a press away from the thumb means the rest
    // of that gesture is not delivered to this view.
    return if (thumbTouched) super.onTouchEvent(event) else false
  }
}
