package guide.tour

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * StepAdvanceListener creates this with kind 1, and both kinds do nothing.
 */
class StepStartListener(
    val step: GuideStep,
    val kind: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        // A step has nothing to do when it starts
        when (kind) {
            0 -> {}
            else -> {}
        }
    }
}
