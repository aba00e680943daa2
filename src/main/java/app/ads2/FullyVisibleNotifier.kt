/*
 * Checks whether a view counts as fully visible and, if so, sends one onMediaViewFullyVisible
 * event for each key-value pair in b. Two rects are compared with the bounds d: g counts only when
 * h is set, and i counts only when j is set. Each rect that counts must match d in width and
 * height, and both must match before any event is sent. The events are sent in coroutines launched
 * on a, so notifyFullyVisible does not wait for them to be delivered.
 */
package app.ads2

import ads_mobile_sdk.fb3
import ads_mobile_sdk.lg1
import ads_mobile_sdk.uh0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

class FullyVisibleNotifier(scope: CoroutineScope, callbacks: Map<String, Any?>) : uh0(scope, callbacks), VisibilityNotifier {
    override suspend fun notifyFullyVisible(visibilityState: fb3) {
        val bounds = visibilityState.d
        val height = bounds.height()
        val width = bounds.width()
        var clipMatches = false
        val visibleMatches: Boolean
        // Only sizes are compared, not positions: bounds of 100x50 and a rect of 100x50 at another
        // offset still match.
        if (visibilityState.h && visibilityState.g.height() == height && visibilityState.g.width() == width) {
            visibleMatches = true;
        } else {
            visibleMatches = false;
        }

        if (visibilityState.j && visibilityState.i.height() == height && visibilityState.i.width() == width) {
            clipMatches = true;
        }

        // Only notify when both rects cover the whole view bounds
        if (visibleMatches && clipMatches) {
            for ((key, value) in b) {
                val event = lg1("onMediaViewFullyVisible", key, value, null)
                // Each event gets its own coroutine, so the loop finishes before any send
                // completes.
                a.launch(EmptyCoroutineContext) {
                    sendMediaEvent(event)
                }
            }

        }
    }
}
