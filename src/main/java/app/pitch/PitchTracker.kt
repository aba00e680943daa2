/*
 * Turns chunks of 16-bit PCM into timed pitch estimates with a SPICE TFLite model. detectPitches
 * averages each hopSize block of samples into one value and linearly interpolates between
 * consecutive block values to feed pushFrame, at a pace set by timeStep. pushFrame keeps the last
 * 1024 values in a ring buffer and runs the model every hopFrames pushes once the ring is full.
 * State persists across calls, so consecutive chunks form one stream until reset.
 */
package app.pitch

import android.content.Context
import app.core.MathUtils
import audio.util.AppUtils
import kotlin.math.ln
import kotlin.math.pow

/**
 * Tracks pitches with the SPICE model.
 */
internal class PitchTracker(
    context: Context,
    private val sampleRate: Int,
    private val hopSize: Int,
    /** Output hop, in input samples. */
    hop: Int = sampleRate / 100,
) : PitchDetector {

    private val spice = SpiceModel(context.applicationContext, "spice_int8.tflite")

    private val ringBuffer = FloatArray(FRAME_SIZE)
    private val frameBuffer = FloatArray(FRAME_SIZE)
    private val outBuffer = FloatArray(2)
    private var writeIndex = 0
    private var filled = 0
    private var hopCounter = 0
    private var frames = 0L
    // Resampling step: input frames per 16 kHz model sample.
    private val timeStep = sampleRate.toDouble() / TARGET_SAMPLE_RATE
    private var nextTime = 0.0
    private var prevValue = 0f
    private var curValue = 0f
    private var prevTime = 0.0
    private var curTime = 0.0

    /**
     * With the default hop of sampleRate / 100, 48000 Hz gives a hop of 480, and 480 * 16000 /
     * 48000 = 160 pushes between model runs.
     */
    private val hopFrames = (hop * TARGET_SAMPLE_RATE.toDouble() / sampleRate).toInt().coerceAtLeast(1)

    override fun detectPitches(pcm: ShortArray, count: Int, timeMs: Long): ArrayList<PitchDetectionResult> {
        val results = arrayListOf<PitchDetectionResult>()
        if (count <= 0 || sampleRate <= 0 || hopSize <= 0) return results
        val len = count.coerceAtMost(pcm.size)

        // Samples past the last whole hop are dropped and are not carried into the next call.
        val totalHops = len / hopSize
        if (totalHops <= 0) return results

        val msPerHop = 1000.0 / sampleRate
        // Timestamps are counted backwards from timeMs, which serves as the end of this chunk.
        val firstHopTime = timeMs - totalHops * msPerHop

        var cursor = 0
        for (hopIdx in 0 until totalHops) {
            if (cursor + hopSize > len) break

            var sum = 0f
            for (i in 0 until hopSize) sum += pcm[cursor + i] / 32768f
            val averaged = sum / hopSize

            val hopTimeMs = firstHopTime + hopIdx * msPerHop

            // The first hop ever seeds both interpolation endpoints with the same value and is
            // pushed directly.
            val r: PitchDetectionResult? = if (frames == 0L) {
                curValue = averaged; prevValue = averaged; curTime = hopTimeMs
                prevTime = hopTimeMs; frames++
                nextTime += timeStep
                pushFrame(hopTimeMs, averaged)
            } else {
                prevValue = curValue; prevTime = curTime
                curValue = averaged; curTime = hopTimeMs

                // Only the last result emitted during one hop is returned. Earlier results from
                // the same hop are discarded.
                var lastEmitted: PitchDetectionResult? = null
                // nextTime and frames both count hops. Each pushed value lies between hop frames -
                // 1 and hop frames, and ratio places it on that segment.
                while (nextTime <= frames) {
                    val ratio = MathUtils.fraction(nextTime - (frames - 1.0)).toFloat()
                    val nv = (curValue - prevValue) * ratio + prevValue
                    val nt = (curTime - prevTime) * ratio + prevTime
                    val e = pushFrame(nt, nv)
                    if (e != null) lastEmitted = e
                    nextTime += timeStep
                }
                frames++
                lastEmitted
            }
            if (r != null) results.add(r)
            cursor += hopSize
        }
        return results
    }

    private fun pushFrame(time: Double, value: Float): PitchDetectionResult? {
        ringBuffer[writeIndex++] = value
        if (writeIndex == FRAME_SIZE) writeIndex = 0
        if (filled < FRAME_SIZE) {
            filled++
            if (filled == FRAME_SIZE) hopCounter = hopFrames - 1
        }
        if (filled < FRAME_SIZE) return null
        if (++hopCounter < hopFrames) return null
        hopCounter = 0

        // Shifts the time back by LATENCY_MS and floors it at 0.
        val outputTime = MathUtils.atLeast(AppUtils.roundDoubleToLong(time - LATENCY_MS), 0L)
        // writeIndex points at the oldest value, so the ring is unrolled oldest first. With
        // writeIndex 100, ring[100..1023] fills frame[0..923] and ring[0..99] fills
        // frame[924..1023].
        val tail = FRAME_SIZE - writeIndex
        System.arraycopy(ringBuffer, writeIndex, frameBuffer, 0, tail)
        if (writeIndex > 0) System.arraycopy(ringBuffer, 0, frameBuffer, tail, writeIndex)

        // Clearing resets the positions so the interpreter reads and writes from the start.
        spice.inputBuffer.clear()
        spice.pitchBuffer.clear()
        spice.uncertaintyBuffer.clear()

        // Writes through the float view into inputBuffer without moving inputBuffer's own
        // position.
        spice.inputFloats.clear()
        spice.inputFloats.put(frameBuffer)

        spice.interpreter.runForMultipleInputsOutputs(spice.inputs, spice.outputMap)

        outBuffer[0] = spice.pitchFloats.get(1)
        outBuffer[1] = spice.uncertaintyFloats.get(1)

        if (outBuffer.size < 2) return null
        // With a threshold of 0, only results whose uncertainty is 1 or more are dropped.
        val confidence = MathUtils.clamp(1f - outBuffer[1], 0f, 1f)
        if (confidence <= CONFIDENCE_THRESHOLD) return null

        // Maps the model output to Hz. An output of 0 gives 10 * 2^(25.58 / 12) ≈ 43.8 Hz.
        val frequency = (2.0.pow((outBuffer[0] * REF_RANGE + REF_LEVEL) / 12.0) * 10.0).toFloat()
        // Standard MIDI number: 440 Hz gives 69 and 880 Hz gives 81. The next argument is the
        // offset from 69 in semitones.
        val midi = (ln((frequency / 440f).toDouble()) / ln(2.0) * 12.0 + 69.0).toFloat()

        return PitchDetectionResult(
            outputTime,
            frequency,
            midi,
            midi - 69f,
            confidence,
        )
    }

    /**
     * Zeroing frames sends the next detectPitches call back through the seeding path.
     */
    override fun reset() {
        frameBuffer.fill(0f)
        ringBuffer.fill(0f)
        outBuffer.fill(0f)
        filled = 0; hopCounter = 0; writeIndex = 0
        frames = 0; prevTime = 0.0; curTime = 0.0
        prevValue = 0f; curValue = 0f; nextTime = 0.0
    }

    override fun release() {
        spice.close()
        reset()
    }

    companion object {
        private const val FRAME_SIZE = 1024
        private const val REF_LEVEL = 25.58f
        private const val REF_RANGE = 63.07f
        private const val LATENCY_MS = 32.0
        private const val TARGET_SAMPLE_RATE = 16_000
        private const val CONFIDENCE_THRESHOLD = 0f
    }
}
