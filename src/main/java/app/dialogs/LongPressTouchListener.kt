package app.dialogs

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * This repeats onTick while a press is held, speeding up over time, and always consumes the
 * events.
 */
class LongPressTouchListener(
    val onTick: () -> Unit,
    val onRelease: () -> Unit
): View.OnTouchListener {
    val longPressTimeout = ViewConfiguration.getLongPressTimeout()
    var lastTickTime = 0L
    val decayRate = 0.22f
    val defaultDelay = 500
    val minDelay = 60
    var currentDelay = 500

    val handler = ActionHandler(this, Looper.getMainLooper(), 0)

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> handler.sendEmptyMessageDelayed(1, longPressTimeout.toLong())
            MotionEvent.ACTION_UP -> {
                // A release before the timeout counts as a click; after it, repeating stops and
                // onRelease runs.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1)
                    view.performClick()

                } else {
                    handler.removeMessages(2)
                    onRelease.invoke()
                }
            }
            // A cancel always calls onRelease, even if no tick ever fired.
            MotionEvent.ACTION_CANCEL -> {
                handler.removeMessages(1)
                handler.removeMessages(2)
                onRelease.invoke()
            }
        }
        return true
    }
}
