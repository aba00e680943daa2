/*
 * Wraps a pitch detector built for mono input at KaraokeActivity.SAMPLE_RATE and guards it with
 * one lock, so detection and flushing cannot interleave. Chunks carry a value in their length
 * field that is compared with a generation counter; flush bumps the counter, so chunks stamped
 * before it are refused. flush also moves pending requests into the results queue and resets the
 * detector's streaming state. pickStrongest thins a result list by keeping the most confident
 * entry of each run of three.
 */
package app.pitch

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.billing.AcknowledgeCallback
import app.dispatch2.CaseFunction
import app.ui.listener.KaraokeCallback2
import audio.util.AppUtils
import java.util.concurrent.ArrayBlockingQueue
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.karaoke.pitch.PitchBackend

internal class PitchWorker(
    context: Context,
    backend: PitchBackend,
    private val listener: KaraokeCallback2
) {
    private val backendLoader = AcknowledgeCallback(2, context.applicationContext, backend)
    private val mainDispatcher = CaseFunction(Handler(Looper.getMainLooper()), 17)

    /**
     * Both queues are bounded at 16; offer on a full ArrayBlockingQueue returns false instead of
     * blocking.
     */
    private val requests = ArrayBlockingQueue<SampleChunk>(16)
    private val results = ArrayBlockingQueue<SampleChunk>(16)
    private val lock = Any()

    // Built as KaraokeActivity builds its live detector: mono samples at its rate.
    private var detector: PitchDetector? =
        AppUtils.createPitchDetector(context, backend, KaraokeActivity.SAMPLE_RATE, 1, null)
    private var workerThread: Thread? = null

    @Volatile
    private var running = false
    @Volatile
    private var generation = 0

    /**
     * Chunks whose length field differs from the current generation return an empty list;
     * otherwise offset is passed as the sample count.
     */
    fun detect(v: SampleChunk): List<PitchDetectionResult> {
        synchronized(lock) {
            if (v.length != generation) {
                return emptyList()
            }

            return detector?.detectPitches(v.samples, v.offset, v.timestampMs) ?: emptyList()
        }
    }

    /**
     * Moved requests that do not fit in a full results queue are dropped.
     */
    fun flush() {
        synchronized(lock) {
            generation++
            while (true) {
                val v = requests.poll() ?: break
                results.offer(v)
            }
            detector?.reset()
        }
    }

    companion object {

        /**
         * Entries compete only within fixed groups of three, and ties keep the earlier entry;
         * seven entries form groups 0..2, 3..5 and 6, giving (7 + 2) / 3 = 3 results.
         */
        fun pickStrongest(list: List<PitchDetectionResult>): List<PitchDetectionResult> {
            if (list.size <= 1) {
                return list
            }
            val out = ArrayList<PitchDetectionResult>((list.size + 2) / 3)
            var i = 0
            while (i < list.size) {
                val end = minOf(i + 3, list.size)
                var best = list[i]
                var j = i + 1
                while (j < end) {
                    if (list[j].confidence > best.confidence) {
                        best = list[j]
                    }
                    j++
                }
                out.add(best)
                i = end
            }
            return out
        }
    }
}
