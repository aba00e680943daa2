/*
 * Reacts to the overlay animation ending in one of two ways chosen by kind: kind 0 tears the
 * spotlight down and detaches it from its container, and any other kind starts the tour at its
 * first step.
 */
package guide.tour

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewGroup

class OverlayEndListener(
    val owner: GuideState,
    val kind: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            // Nothing to do when the overlay starts
            1 -> {}
            else -> super.onAnimationStart(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> run {
                owner.spotlight.run {
                    // Listeners are stripped before cancel so that cancelling does not fire their
                    // callbacks, and each field is nulled afterwards.
                    f?.removeAllListeners()
                    f?.removeAllUpdateListeners()
                    f?.cancel()
                    f = null
                    e?.removeAllListeners()
                    e?.removeAllUpdateListeners()
                    e?.cancel()
                    e = null
                    removeAllViews()
                    (owner.container as ViewGroup).removeView(owner.spotlight)

                }
            }
            else -> {
                owner.showStep(0)
            }
        }
    }


}
