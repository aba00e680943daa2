/*
 * Holds the settings for a guided tour: the activity, its steps, an optional dispatcher, and a
 * one-second decelerating animation with a highlight color.
 */
package guide.tour

import android.app.Activity
import android.view.animation.DecelerateInterpolator

import app.feedback.TypedDispatcher

import java.util.concurrent.TimeUnit

class GuideController(val activity: Activity) {
    companion object {
        val DURATION = TimeUnit.SECONDS.toMillis(1)
        val INTERPOLATOR = DecelerateInterpolator(2f)
        val HIGHLIGHT_COLOR = 0xe6000000.toInt()
    }
    /**
     * Must be assigned before its first read, or Kotlin throws on access.
     */
    lateinit var targets: Array<GuideStep>
    var listener: TypedDispatcher? = null
    val delay = DURATION
    var currentDelay = delay
    val interpolator = INTERPOLATOR
    val color =  HIGHLIGHT_COLOR

}
