/*
 * A ripple spec that draws nothing and lasts zero milliseconds, for places that need a RippleSpec
 * but no visible effect; it uses a linear interpolator and returns a fixed repeat mode.
 */
package app.anim.spec

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.animation.LinearInterpolator
import java.util.concurrent.TimeUnit

class NullRippleSpec : RippleSpec {
    override val repeatMode: Int
        get() = 2

    override fun getDuration(): Long {
        return DEFAULT_DURATION
    }

    override fun getInterpolator(): TimeInterpolator? {
        return DEFAULT_INTERPOLATOR
    }

    override fun draw(canvas: Canvas, point: PointF, fraction: Float, paint: Paint) {
        // Intentionally empty.
    }

    companion object {
        /**
         * toMillis on a millisecond value returns it unchanged, so the duration is exactly 0.
         */
        private val DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(0)
        private val DEFAULT_INTERPOLATOR = LinearInterpolator()
    }
}
