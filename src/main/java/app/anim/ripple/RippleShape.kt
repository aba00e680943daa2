package app.anim.ripple

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

/**
 * The highlight drawn around a guide step's anchor: how long it grows, how, and what it draws at
 * a given fraction of that growth.
 */
interface RippleShape {
    fun getDuration(): Long

    fun getInterpolator(): TimeInterpolator?

    fun draw(canvas: Canvas, point: PointF, fraction: Float, paint: Paint)
}
