/*
 * Runs one callback whenever an Animator ends or is cancelled, so follow-up work happens either
 * way; start and repeat events are ignored.
 */
package app.ui.runnables

import android.animation.Animator

internal class LyricsAnimatorEndListener(val callback: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        callback()
    }

    override fun onAnimationCancel(animation: Animator) {
        callback()
    }

    override fun onAnimationRepeat(animation: Animator) {}
}
