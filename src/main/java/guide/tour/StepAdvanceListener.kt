/*
 * Moves the tour on when a step's animation ends. While steps remain, it makes nextIndex current
 * and plays that step on the spotlight; otherwise it fades the spotlight out and hands teardown to
 * OverlayEndListener.
 */
package guide.tour

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

class StepAdvanceListener(
    val state: GuideState,
    val nextIndex: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        state.run {
            steps[index]
            val stepCount = steps.size
            val sl = spotlight
            // With three steps, nextIndex 0 to 2 plays a step, and 3 or more ends the tour.
            if (nextIndex < stepCount) {
                val nextStep = steps[nextIndex]
                index = nextIndex
                sl.run { a(nextStep, StepStartListener(nextStep, 1)) }
            } else {
                val listener = OverlayEndListener(this, 0)
                val animDir = interpolator
                val animKind = floatArrayOf(1f, 0f)
                val overlayAnim = ObjectAnimator.ofFloat(sl, "alpha", *animKind)
                overlayAnim.setDuration(duration)
                overlayAnim.setInterpolator(animDir)
                overlayAnim.addListener(listener)
                overlayAnim.start()
            }
        }
    }


}
