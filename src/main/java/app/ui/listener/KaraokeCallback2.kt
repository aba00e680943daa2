/*
 * Runs one-argument callbacks against a bound receiver, and caseIndex chooses one of four
 * behaviours: retiming chord playback from a position, sending detected pitch to the karaoke
 * scoring view, passing a throwable to an error reporter, or notifying selection subscribers whose
 * keys changed. The receiver and argument are cast to the types each case expects, so a mismatched
 * caseIndex fails with a ClassCastException. Every path returns Unit.
 */
package app.ui.listener

import app.common.ErrorReporter
import app.core.SelectionRegistry
import app.pitch.PitchDetectionResult
import functional.OneArgFunction
import kotlin.jvm.internal.FunctionReferenceImpl
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

/**
 * Bound function references; [caseIndex] selects which receiver method is invoked.
 */
class KaraokeCallback2(
    arity: Int,
    receiver: Any?,
    owner: java.lang.Class<*>?,
    name: String,
    signature: String,
    flags: Int,
    val caseIndex: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), OneArgFunction<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val activity = receiver as ChordPlayActivity
                val position = (p1 as Number).toInt()
                val measureCount = activity.measureCount
                if (measureCount > 0) {
                    val oldSpeed = activity.playbackSpeed
                    // Speed is position divided by measureCount, clamped to 0.5..2.0. For example,
                    // position 3 with 2 measures gives 1.5, and position 10 gives 5, which is
                    // clamped to 2.0. The measureCount > 0 check above prevents a division by
                    // zero.
                    val newSpeed = (position.toFloat() / measureCount).coerceIn(0.5f, 2.0f)
                    // Changes below 0.001 count as equal, so a repeated float value does not
                    // rebuild the player.
                    if (!(kotlin.math.abs(newSpeed - oldSpeed) < 0.001f)) {
                        activity.playbackSpeed = newSpeed
                        // Play state and seek position are read before setSegment. The player can
                        // then be put back at the same place, rescaled for the new speed, and
                        // resumed only if it was playing.
                        val wasPlaying = activity.chordPlayer.isNotPlaying().not()
                        val segmentStartMs = activity.seekPosition
                        activity.chordPlayer.setSegment(activity.duration.toInt(), ArrayList<Any>(activity.buildChordTracks()))
                        activity.chordPlayer.seekTo(
                            activity.scaleByPlaybackSpeed(segmentStartMs),
                            wasPlaying
                        )
                    }
                }
            }
            1 -> {
                val activity = receiver as KaraokeActivity
                val result = p1 as PitchDetectionResult
                // Pitch is drawn only while recording and while the activity is still alive, so
                // detector results that arrive after a stop or teardown are dropped.
                if (!activity.isFinishing && !activity.isDestroyed && activity.currentState() == KaraokeState.RECORDING) {
                    val pitchView = activity.pitchView
                    pitchView.setCurrentUserPitch(
                        result.midiNote,
                        result.confidence,
                        result.timeMs,
                    )
                }
            }
            2 -> {
                val reporter = receiver as ErrorReporter
                val throwable = p1 as Throwable
                reporter.handleError(throwable)
            }
            else -> {
                val registry = receiver as SelectionRegistry
                @Suppress("UNCHECKED_CAST")
                val keys = p1 as Set<Int>
                // Subscriptions are copied under the lock and listeners run after it is released.
                // Listeners are therefore called without the lock held, and the list being
                // iterated cannot change during the loop.
                val lock = registry.lock
                lock.lock()
                val subscriptionsList = try {
                    registry.subscriptions.values.toList()
                } finally {
                    lock.unlock()
                }
                for (subscription in subscriptionsList) {
                    val itemIdMappings = subscription.keys
                    val mappingsSize = itemIdMappings.size
                    // Keys and elements are parallel lists. A subscription with keys [4, 7, 9] and
                    // elements [a, b, c] receives {b, c} when the changed set is {7, 9}. A
                    // single-key subscription gets its whole singleValues set.
                    val matchedValues = when {
                        mappingsSize == 0 -> emptySet()
                        mappingsSize == 1 -> if (keys.contains(itemIdMappings[0])) subscription.singleValues else emptySet()
                        else -> buildSet {
                            var mapIndex = 0
                            val mappingsArray = itemIdMappings
                            for (itemId in mappingsArray) {
                                val index = mapIndex
                                mapIndex = index + 1
                                if (keys.contains(itemId)) {
                                    add(subscription.elements[index])
                                }
                            }
                        }
                    }
                    // A listener is called only when at least one of its keys changed.
                    if (matchedValues.isNotEmpty()) {
                        subscription.listener.onChanged(matchedValues)
                    }
                }
            }
        }
        return Unit
    }
}
