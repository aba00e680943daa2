/*
 * Draws a circle ripple centred on the touch point whose radius scales with the animation
 * fraction, and reports a fixed 500 ms duration with a decelerating interpolator.
 */
package app.anim.ripple

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.animation.DecelerateInterpolator
import java.util.concurrent.TimeUnit

class CircleRippleSpec(maxRadius: Float) : RippleShape {
    override fun getDuration(): Long {
        return DEFAULT_DURATION
    }

    override fun getInterpolator(): TimeInterpolator? {
        return DEFAULT_INTERPOLATOR
    }

    private val maxRadius: Float

    init {
        this.maxRadius = maxRadius
    }

    override fun draw(
        canvas: Canvas,
        point: PointF,
        fraction: Float,
        paint: Paint
    ) {
        // Radius is linear in fraction: with maxRadius 100 and fraction 0.5 it is 50, and fraction
        // 0 draws a circle of radius zero.
        val radius = fraction * maxRadius
        canvas.drawCircle(point.x, point.y, radius, paint)
    }

    companion object {
        private val DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(500)
        private val DEFAULT_INTERPOLATOR = DecelerateInterpolator(2f)
    }
}
