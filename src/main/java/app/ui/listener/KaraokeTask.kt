/*
 * Runs pitch extraction for a recording on a worker thread, resuming from and saving to a curve
 * cache when a LocalStore and a cache path are present. Only kind 0 does work. A usable cached
 * curve is shown first, and a complete one ends the run at that point. Otherwise extraction
 * continues from the cached position, and PointsCollector appends to the same list and counters.
 * Success saves the whole curve as complete, while failure saves the partial curve. Every outcome
 * ends by marking the activity finished and posting an ActivityRunnable to the UI thread.
 */
package app.ui.listener

import app.core.MathUtils
import app.dispatch.SwitchRunnable
import app.pitch.CachedCurve
import app.pitch.LocalStore
import java.io.File
import kotlin.jvm.internal.Ref
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

class KaraokeTask : Runnable {
    /**
     * Arguments are stored untyped and cast in run2, so a caller must pass the activity, the File
     * and the LocalStore or null, in that order.
     */
    constructor(arg1: Any?, arg2: Any?, arg3: Any?, flag: Boolean, kind: Int) : super() {
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
        this.flag = flag
        this.kind = kind
    }

    val kind: Int
    val flag: Boolean
    val arg1: Any?
    val arg2: Any?
    val arg3: Any?

    private fun run2() {
        val activity = arg1 as KaraokeActivity
        val file = arg2 as File
        val store = arg3 as LocalStore?
        val fullyComplete = flag

        val cachePath = activity.pitchCachePath
        // An empty cache path turns off both reading and writing of the cache.
        val track: String? = if (cachePath.length > 0) cachePath else null

        // The list, completed time and frame counters are shared with PointsCollector, which fills
        // them during extraction. The Ref holders let it update the numbers in place.
        val cached: MutableList<Float> = ArrayList()
        val completed = Ref.LongRef()
        val frameCount = Ref.IntRef()
        val silentFrames = Ref.IntRef()

        try {
            var reuseFrom = 0L
            if (store != null && track != null) {
                // A failing cache read counts as no cached curve.
                val partial = runCatching { store.load(track) }.getOrNull()
                if (partial != null && !partial.curve.isEmpty()) {
                    cached.addAll(partial.curve)
                    completed.element = partial.completedMs
                    // The UI receives a copy, so later appends by the collector do not change the
                    // list it shows.
                    activity.runOnUiThread(
                        SwitchRunnable(19, activity, ArrayList(cached)),
                    )
                    // A complete cache skips extraction, but the finally block below still runs.
                    if (partial.fullyComplete) {
                        activity.recordedMs = activity.durationMs.toLong()
                        return
                    }
                    activity.recordedMs = partial.completedMs
                    // Extraction resumes where the cache stopped. For example, a curve completed
                    // to 42000 ms starts again at 42000 instead of 0.
                    reuseFrom = partial.completedMs
                }
            }

            val success = activity.tuner.extract(
                file, activity.durationMs, reuseFrom,
                MultiFunction(activity, 0), KaraokeSupplier(activity, 8),
                PointsCollector(cached, completed, activity, frameCount, fullyComplete, store, track, silentFrames),
            )

            if (success) {
                // On success the curve is saved with durationMs as its completed position and the
                // complete flag set, then committed under the key derived from the path.
                if (store != null && track != null) {
                    store.save(
                        track,
                        CachedCurve(
                            activity.durationMs.toLong(), true, ArrayList(cached),
                        ),
                    )
                    store.commit(MathUtils.keyFor(track))
                }
            } else if (store != null && track != null) {
                store.save(
                    track,
                    CachedCurve(completed.element, false, ArrayList(cached)),
                )
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            // After an exception, only a non-empty partial curve is saved. A failing save is
            // swallowed so the finally block still runs.
            if (store != null && track != null && !cached.isEmpty()) {
                try {
                    store.save(
                        track,
                        CachedCurve(completed.element, false, ArrayList(cached)),
                    )
                } catch (ignored: Throwable) {
                }
            }
        } finally {
            // Runs on every path, including the early return, so recordedMs ends at the full
            // duration and the UI is notified whatever the outcome.
            activity.recordedMs = activity.durationMs.toLong()
            activity.noAudioSource = true
            activity.runOnUiThread(ActivityRunnable(activity, 0))
        }
    }

    override fun run() {
        when (kind) {
            0 -> {
                run2()
            }

            else -> {
            }
        }
    }

    /**
     * Builds the same task as the primary constructor, with the flag given first.
     */
    constructor(
        flag: Boolean, arg1: Any?, arg2: Any?, arg3: Any?, kind: Int,
    ) : this(arg1, arg2, arg3, flag, kind)
}
