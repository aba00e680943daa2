/*
 * Estimates pitch from a stream of 16-bit PCM by averaging each hop into one value, resampling
 * those values to 16 kHz by linear interpolation, and running a 1024-sample window through a pitch
 * model at a fixed stride. detectPitches holds the resampling state across calls and feeds
 * processFrame, which owns the ring buffer, normalises the window, runs inference and turns the
 * 360-bin output into Hz, MIDI and confidence. All buffers are reused between calls, so one
 * instance serves one stream on one thread at a time. reset clears every piece of streaming state,
 * and release closes the model before resetting.
 */
package app.pitch

import android.content.Context
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sqrt
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.karaoke.pitch.CrepePitchDetector.Engine

internal class CrepeFramePitchDetector(
    context: Context,
    private val sampleRate: Int,
    private val hopSize: Int,
    hopLength: Int = sampleRate / HOP_LENGTH_DIVISOR
) : PitchDetector {

    private val model: PitchInferenceSession =
        when (Engine.ONNX) {
            Engine.TFLITE ->
                CrepeTfliteModel(context.applicationContext, ASSET_TFLITE)
            Engine.ONNX -> CrepeOnnxModel(context.applicationContext, ASSET_ONNX)
        }

    /**
     * Ratio of the input rate to the 16 kHz model rate, which is how many input hops one model
     * sample spans; at 48000 Hz it is 3.0, so one model sample is made per three hops.
     */
    private val hopSeconds = sampleRate.toDouble() / PROCESS_RATE_HZ
    /**
     * Converts the stride from input samples to model samples, at least 1; with 44100 Hz the
     * default 441 becomes 441 * 16000 / 44100 = 160, one inference per 160 model samples.
     */
    private val hopLength: Int =
        (hopLength * PROCESS_RATE_HZ.toDouble() / sampleRate).toInt().coerceAtLeast(1)

    private val modelInput = FloatArray(FRAME_SIZE)
    /**
     * Holds the latest FRAME_SIZE model-rate samples; writeIndex is the next slot to write, which
     * is also the oldest sample once filled reaches FRAME_SIZE.
     */
    private val ringBuffer = FloatArray(FRAME_SIZE)
    private val window = FloatArray(FRAME_SIZE)
    private val modelOutput = FloatArray(360)
    private var filled = 0
    private var writeIndex = 0
    private var hopCounter = 0

    /**
     * frameCount counts input hops seen and sampleTime is the position, in hops, of the next model
     * sample; the prev/last pairs are the two hop averages and times it is interpolated between.
     */
    private var frameCount = 0L
    private var sampleTime = 0.0
    private var prevSample = 0f
    private var lastSample = 0f
    private var prevTime = 0.0
    private var lastTime = 0.0

    /**
     * Returns at most one result per whole hop; trailing samples that do not fill a hop are
     * ignored, and a zero or negative rate, hop size or count gives an empty list.
     */
    override fun detectPitches(pcm: ShortArray, count: Int, timeMs: Long): ArrayList<PitchDetectionResult> {
        val output = ArrayList<PitchDetectionResult>()
        if (count <= 0 || sampleRate <= 0 || hopSize <= 0) {
            return output
        }

        val available = if (count > pcm.size) pcm.size else count
        val hops = available / hopSize
        if (hops <= 0) {
            return output
        }

        val hopDuration = 1000.0 / sampleRate
        // timeMs is taken as the time at the end of the chunk, and consecutive hops are placed
        // 1000 / sampleRate ms apart going back from it.
        val startTime = timeMs - hops * hopDuration

        var offset = 0
        var hopIndex = 0
        while (offset + hopSize <= available) {
            var sum = 0f
            for (j in 0 until hopSize) {
                // Dividing by 32768 maps each 16-bit sample into [-1, 1) before averaging.
                sum += pcm[offset + j] / 32768f
            }
            val chunkTime = startTime + hopIndex * hopDuration
            val sample = sum / hopSize
            val result: PitchDetectionResult?
            if (frameCount == 0L) {
                lastSample = sample
                prevSample = sample
                lastTime = chunkTime
                prevTime = chunkTime
                frameCount += 1
                sampleTime += hopSeconds
                result = processFrame(chunkTime, sample)
            } else {
                prevSample = lastSample
                prevTime = lastTime
                lastSample = sample
                lastTime = chunkTime
                // Resample the hop averages to the model rate by linear interpolation;
                // only the last detection of this hop is kept.
                var latest: PitchDetectionResult? = null
                // Emits a model sample for every sampleTime up to the current hop; at ratio 3.0
                // sampleTime is 3 after the first hop, so the fourth hop (frameCount 3) gets
                // weight 3 - 2 = 1 and uses its own average, then sampleTime moves to 6.
                while (sampleTime <= frameCount) {
                    val weight = (sampleTime - (frameCount - 1)).coerceIn(0.0, 1.0).toFloat()
                    val target = (lastSample - prevSample) * weight + prevSample
                    val timestamp = prevTime + (lastTime - prevTime) * weight
                    processFrame(timestamp, target)?.let { latest = it }
                    sampleTime += hopSeconds
                }
                frameCount += 1
                result = latest
            }
            result?.let { output.add(it) }

            hopIndex++
            offset += hopSize
        }
        return output
    }

    /**
     * Pushes one model-rate sample and returns a result only when the buffer is full, the stride
     * counter is due and the model's peak bin is positive.
     */
    private fun processFrame(chunkTime: Double, sample: Float): PitchDetectionResult? {
        ringBuffer[writeIndex] = sample
        writeIndex++
        if (writeIndex == FRAME_SIZE) {
            writeIndex = 0
        }
        if (filled < FRAME_SIZE) {
            filled++
            if (filled == FRAME_SIZE) {
                // Primes the counter so the increment below reaches hopLength on the very first
                // full window, giving an immediate inference.
                hopCounter = hopLength - 1
            }
        }
        if (filled < FRAME_SIZE) {
            return null
        }

        hopCounter++
        if (hopCounter < hopLength) {
            return null
        }
        hopCounter = 0

        // Moves the time back by half a window, 512 samples at 16 kHz = 32 ms, so the result
        // refers to the window centre; it is floored at 0.
        val timestamp =
            (chunkTime - FRAME_SIZE / 2 * 1000.0 / PROCESS_RATE_HZ).roundToLong()
                .coerceAtLeast(0L)

        // Unrolls the ring oldest-first: slots writeIndex..end, then 0 until writeIndex.
        var idx = writeIndex
        val firstPart = FRAME_SIZE - idx
        System.arraycopy(ringBuffer, idx, window, 0, firstPart)
        if (idx > 0) {
            System.arraycopy(ringBuffer, 0, window, firstPart, idx)
        }

        var mean = 0f
        for (value in window) {
            mean += value
        }
        mean /= window.size

        var std = 0f
        for (value in window) {
            val diff = value - mean
            std += diff * diff
        }
        std = sqrt(std / window.size).toFloat()
        // The floor keeps a silent, constant window from dividing by zero in the normalisation
        // below.
        std = std.coerceAtLeast(STD_MIN)

        for (i in window.indices) {
            modelInput[i] = (window[i] - mean) / std
        }

        model.infer(modelInput, modelOutput)
        if (modelOutput.size < 360) {
            return null
        }
        // Finds the strongest bin; on ties the lowest index wins because the comparison is strict.
        var maxBin = 0
        var maxValue = modelOutput[0]
        for (i in 1 until 360) {
            val value = modelOutput[i]
            if (value > maxValue) {
                maxValue = value
                maxBin = i
            }
        }
        if (maxValue <= 0f) {
            return null
        }

        // Refines the peak with a weighted mean over up to nine bins, negatives clamped to zero;
        // maxBin 100 averages bins 96..104, while maxBin 2 is cut to 0..6.
        val start = (maxBin - 4).coerceAtLeast(0)
        val end = (maxBin + 4).coerceAtMost(359)
        var weightedSum = 0f
        var weightSum = 0f
        for (i in start..end) {
            val value = modelOutput[i].coerceAtLeast(0f)
            weightedSum += value * i
            weightSum += value
        }
        val predictedBin = if (weightSum > 0f) weightedSum / weightSum else maxBin.toFloat()

        // Maps the fractional bin linearly to cents at 20 cents per bin, then to Hz as 10 *
        // 2^(cents / 1200); MIDI follows as 69 + 12 * log2(hz / 440).
        val cents = 1997.379408437619 + predictedBin * 20.0
        val hz = (10.0 * 2.0.pow(cents / 1200.0)).toFloat()
        val midi = (69.0 + 12.0 * (ln((hz / 440f).toDouble()) / ln(2.0))).toFloat()
        // The value reported here is the MIDI number relative to 69.
        val cents2 = midi - 69f

        return PitchDetectionResult(
            timestamp,
            hz,
            midi,
            cents2,
            maxValue.coerceIn(0f, 1f)
        )
    }

    /**
     * Closes the model first, so the instance must not be used for detection afterwards.
     */
    override fun release() {
        model.close()
        reset()
    }

    /**
     * Zeroing frameCount makes the next hop seed interpolation again, and filled = 0 means a full
     * 1024-sample window must refill before any result.
     */
    override fun reset() {
        modelInput.fill(0f)
        ringBuffer.fill(0f)
        window.fill(0f)
        modelOutput.fill(0f)
        filled = 0
        writeIndex = 0
        hopCounter = 0
        frameCount = 0
        sampleTime = 0.0
        prevSample = 0f
        lastSample = 0f
        prevTime = 0.0
        lastTime = 0.0
    }

    private companion object {
        const val FRAME_SIZE = 1024
        const val PROCESS_RATE_HZ = 16000
        const val HOP_LENGTH_DIVISOR = 100
        const val STD_MIN = 1e-6f
        const val ASSET_TFLITE = "crepe_fp16.onnx"
        const val ASSET_ONNX = "crepe_fp16.onnx"
    }
}
