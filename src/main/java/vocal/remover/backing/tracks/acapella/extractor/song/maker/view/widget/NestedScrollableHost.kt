/*
 * Wraps one scrollable child inside a ViewPager2 and decides, while intercepting touches, whether
 * the pager may take over the gesture. ACTION_DOWN blocks interception by every ancestor. Once a
 * move passes the touch slop, the block stays only while the drag runs along the pager's axis and
 * the child can still scroll that way. With no ViewPager2 ancestor, or a child that cannot scroll
 * along that axis at all, touches pass through unchanged.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.sign

class NestedScrollableHost @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

  private var initialX = 0f
  private var initialY = 0f
  private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

  /**
   * Only the first child is consulted; any further children are ignored.
   */
  private val child: View? get() = if (childCount > 0) getChildAt(0) else null
  /**
   * Walks up the view parents until it reaches a ViewPager2, returning null if the chain ends
   * first.
   */
  private val parentViewPager: ViewPager2? get() {
    var parent: Any? = getParent()
    while (parent != null && parent !is ViewPager2) {
      parent = (parent as? View)?.parent
    }
    return parent as? ViewPager2
  }

  private fun canScrollInDirection(dx: Float, orientation: Int): Boolean {
    // The sign is flipped because a finger moving by dx scrolls content the other way.
    // canScrollInDirection(-1f, 0) asks canScrollHorizontally(1).
    val direction = -dx.sign.toInt()
    return when (orientation) {
      0 -> child?.canScrollHorizontally(direction) ?: false
      1 -> child?.canScrollVertically(direction) ?: false
      else -> throw IllegalArgumentException()
    }
  }

  override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
    val vp = parentViewPager ?: return super.onInterceptTouchEvent(e)

    val orientation = vp.orientation

    if (!canScrollInDirection(-1f, orientation) && !canScrollInDirection(1f, orientation))
      return super.onInterceptTouchEvent(e)

    if (e.action == MotionEvent.ACTION_DOWN) {
      initialX = e.x; initialY = e.y
      parent.requestDisallowInterceptTouchEvent(true)
    } else if (e.action == MotionEvent.ACTION_MOVE) {
      val dx = e.x - initialX
      val dy = e.y - initialY

      val isHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL
      // Halving the movement along the pager's axis makes a drag favor the child. In a horizontal
      // pager, dx = 30 and dy = 20 give 15 against 20, so the drag counts as vertical and the
      // pager is allowed to intercept.
      val scaledDx = abs(dx) * (if (isHorizontal) .5f else 1f)
      val scaledDy = abs(dy) * (if (isHorizontal) 1f else .5f)

      if (scaledDx > touchSlop || scaledDy > touchSlop) {
        if (isHorizontal == (scaledDy > scaledDx)) {
          parent.requestDisallowInterceptTouchEvent(false)
        } else {
          // The drag runs along the pager's axis, so the child keeps it only while it can still
          // scroll in that direction.
          val delta = if (isHorizontal) dx else dy
          if (canScrollInDirection(delta, orientation)) {
            parent.requestDisallowInterceptTouchEvent(true)
          } else {
            parent.requestDisallowInterceptTouchEvent(false)
          }
        }
      }
    }
    return super.onInterceptTouchEvent(e)
  }
}
