/*
 * Detaches every listener and update listener from the held animator once it is cancelled or ends,
 * so nothing registered on it runs again if the animator is reused. All three kind branches in
 * both callbacks do the same work, so kind has no effect on the result.
 */
package guide.tour

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

class AnimatorCleanupListener(val kind: Int, val animator: ValueAnimator) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        when (kind) {
            0 -> {
                // When this listener is itself attached to animator, this call removes it as well.
                animator.removeAllListeners()
                animator.removeAllUpdateListeners()
            }
            1 -> {
                animator.removeAllListeners()
                animator.removeAllUpdateListeners()
            }
            else -> {
                animator.removeAllListeners()
                animator.removeAllUpdateListeners()
            }
        }
    }
    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                animator.removeAllListeners()
                animator.removeAllUpdateListeners()
            }
            1 -> {
                animator.removeAllListeners()
                animator.removeAllUpdateListeners()
            }
            else -> {
                animator.removeAllListeners()
                animator.removeAllUpdateListeners()
            }
        }
    }
}
