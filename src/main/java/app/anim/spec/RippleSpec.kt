package app.anim.spec

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

/**
 * The repeating effect drawn over a guide step's highlight; [repeatMode] is a ValueAnimator repeat
 * mode (1 restart, 2 reverse).
 */
interface RippleSpec {
    val repeatMode: Int

    fun getDuration(): Long

    fun getInterpolator(): TimeInterpolator?

    fun draw(canvas: Canvas, point: PointF, fraction: Float, paint: Paint)
}
