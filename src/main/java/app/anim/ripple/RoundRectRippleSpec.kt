/*
 * Draws a rounded-rectangle ripple that grows outward from the touch point as the fraction rises,
 * with the same 500 ms decelerating timing as the circle ripple; height and width are the full
 * size reached at fraction 1.
 */
package app.anim.ripple

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.animation.DecelerateInterpolator
import java.util.concurrent.TimeUnit

class RoundRectRippleSpec(height: Float, width: Float) : RippleShape {
    override fun getDuration(): Long {
        return DEFAULT_DURATION
    }

    override fun getInterpolator(): TimeInterpolator? {
        return DEFAULT_INTERPOLATOR
    }

    private val height: Float
    private val width: Float

    init {
        this.height = height
        this.width = width
    }

    override fun draw(canvas: Canvas, point: PointF, fraction: Float, paint: Paint) {
        val halfWidth = width / 2 * fraction
        val halfHeight = height / 2 * fraction
        val x = point.x
        val y = point.y
        // The rect stays centred on point: with width 200, height 100 and fraction 0.5 it spans x
        // ± 50 and y ± 25.
        val roundRect =
            RectF(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight)
        // Corner radii stay at 8 for every fraction rather than scaling with the rect.
        canvas.drawRoundRect(roundRect, 8f, 8f, paint)
    }

    companion object {
        private val DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(500)
        private val DEFAULT_INTERPOLATOR = DecelerateInterpolator(2f)
    }
}
