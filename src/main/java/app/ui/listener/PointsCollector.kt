package app.ui.listener

import app.dispatch.SwitchRunnable
import app.pitch.CachedCurve
import app.pitch.LocalStore
import kotlin.jvm.internal.Ref
import pitch.CurvePoint
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

/**
 * Collects the reference pitch curve of the karaoke screen as the extractor emits it. Each point
 * is kept as (pitch, confidence, time) in cached; the screen gets a copy of the curve so far, and
 * when a store and track are given the partial curve is saved, so a later run resumes from
 * completed.
 */
class PointsCollector(
    private val cached: MutableList<Float>,
    private val completed: Ref.LongRef,
    private val activity: KaraokeActivity,
    private val frameCount: Ref.IntRef,
    private val fullyComplete: Boolean,
    private val store: LocalStore?,
    private val track: String?,
    private val silentFrames: Ref.IntRef,
) : (Any?, Any?) -> Any? {
    override fun invoke(points: Any?, timeMs: Any?): Any? {
        for (p in points as List<*>) {
            val point = p as CurvePoint
            cached.add(point.pitch)
            cached.add(point.confidence)
            cached.add(point.timeMs.toFloat())
            if (point.confidence <= 0f) silentFrames.element++
        }
        frameCount.element += points.size
        completed.element = (timeMs as Number).toLong()
        activity.runOnUiThread(SwitchRunnable(19, activity, ArrayList(cached)))
        val curveStore = store
        val curveTrack = track
        if (curveStore != null && curveTrack != null) {
            runCatching { curveStore.save(curveTrack, CachedCurve(completed.element, false, ArrayList(cached))) }
        }
        return Unit
    }
}
