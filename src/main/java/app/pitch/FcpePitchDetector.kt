/*
 * Estimates pitch from 16-bit PCM by averaging each hop, resampling the averages to 16 kHz by
 * linear interpolation into a growing buffer, and running that buffer through an FcpeSession in
 * 5120-sample chunks. detectPitches drives the loop: appendSample stores samples and fixes the
 * time base, each full chunk is inferred and its frames decoded by decodeFrame, then 3840 samples
 * are shifted out so consecutive chunks overlap. Buffers and timing are kept across calls, so one
 * instance serves one stream at a time. reset clears the stream state, and release closes the
 * session before resetting.
 */
package app.pitch

import android.content.Context
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToLong

internal class FcpePitchDetector(
    context: Context,
    private val sampleRate: Int,
    private val hopSize: Int,
    @Suppress("UNUSED_PARAMETER")
    hopLength: Int,
) : PitchDetector {

    private val session = FcpeSession(
        context = context.applicationContext,
        assetName = ASSET_INT8
    )

    /**
     * Number of input hops per model sample; at 48000 Hz it is 3.0.
     */
    private val sampleRatio = sampleRate.toDouble() / PROCESS_RATE_HZ
    private var inputBuffer = FloatArray(INITIAL_BUFFER_SIZE)
    private var bufferLength = 0
    /**
     * Time in ms of the first sample still in inputBuffer; set on the first appended sample and
     * advanced each time samples are shifted out.
     */
    private var timeOffset = 0.0
    private var started = false
    private var blockCount = 0L
    private var sampleTime = 0.0
    private var prevSample = 0f
    private var lastSample = 0f
    private var prevTime = 0.0
    private var lastTime = 0.0
    private val flushChunkSize = FLUSH_CHUNK_FRAMES
    /**
     * Room for OUTPUT_FRAMES rows of OUT_BINS values, which also caps how many frames copyFrames
     * writes per run.
     */
    private val outputBuffer = FloatArray(OUTPUT_FRAMES * OUT_BINS)
    private val padFrames = 24
    private val hopFrames = HOP_FRAMES

    /**
     * Returns every decoded frame produced by chunks that fill during this call, so one call can
     * return none or many results.
     */
    override fun detectPitches(pcm: ShortArray, count: Int, timeMs: Long): ArrayList<PitchDetectionResult> {
        val results = ArrayList<PitchDetectionResult>()
        if (count <= 0 || sampleRate <= 0 || hopSize <= 0) {
            return results
        }

        val available = if (count > pcm.size) pcm.size else count
        val hops = available / hopSize
        if (hops <= 0) {
            return results
        }

        val hopDuration = 1000.0 / sampleRate
        // timeMs is taken as the time at the end of the chunk, with hops placed 1000 / sampleRate
        // ms apart.
        val startTime = timeMs - hops * hopDuration

        var offset = 0
        var hopIndex = 0
        while (offset + hopSize <= available) {
            var sum = 0f
            for (j in 0 until hopSize) {
                sum += pcm[offset + j] / 32768f
            }
            val blockTime = startTime + hopIndex * hopDuration
            val sample = sum / hopSize
            // The first hop seeds both interpolation ends with itself and is appended directly.
            if (blockCount == 0L) {
                lastSample = sample
                prevSample = sample
                lastTime = blockTime
                prevTime = blockTime
                blockCount += 1
                sampleTime += sampleRatio
                appendSample(blockTime, sample)
            } else {
                prevSample = lastSample
                prevTime = lastTime
                lastSample = sample
                lastTime = blockTime
                // Resample the block averages to the model rate by linear interpolation.
                while (sampleTime <= blockCount) {
                    val weight = (sampleTime - (blockCount - 1)).coerceIn(0.0, 1.0).toFloat()
                    val resampled = (lastSample - prevSample) * weight + prevSample
                    val timestamp = prevTime + (lastTime - prevTime) * weight
                    appendSample(timestamp, resampled)
                    sampleTime += sampleRatio
                }
                blockCount += 1
            }

            // Runs as long as a whole chunk is buffered, so a large input may run the model
            // several times within one hop.
            while (bufferLength >= flushChunkSize) {
                val copied = session.run(inputBuffer, flushChunkSize, outputBuffer)
                // Only frames 4 until 28 are decoded, 24 frames of 160 samples = 3840 samples,
                // which matches the shift below so successive chunks' frames line up without gaps
                // or repeats.
                val usedFrames = (copied).coerceAtMost(padFrames + 4)
                for (i in 4 until usedFrames) {
                    val chunkTimestamp =
                        (timeOffset + (i * HOP_LENGTH_SAMPLES + HOP_LENGTH_SAMPLES / 2) * 1000.0 / PROCESS_RATE_HZ)
                            .roundToLong()
                            .coerceAtLeast(0L)
                    val result = decodeFrame(i, chunkTimestamp, outputBuffer)
                    if (result != null) {
                        results.add(result)
                    }
                }

                // Keeps the last 1280 samples as context for the next chunk.
                val remaining = bufferLength - hopFrames
                if (remaining > 0) {
                    System.arraycopy(inputBuffer, hopFrames, inputBuffer, 0, remaining)
                }
                bufferLength = remaining.coerceAtLeast(0)
                timeOffset += hopFrames * 1000.0 / PROCESS_RATE_HZ
            }

            hopIndex++
            offset += hopSize
        }

        return results
    }

    /**
     * Returns null if row i does not fit in the buffer or its peak is below CONFIDENCE_THRESHOLD.
     */
    private fun decodeFrame(i: Int, chunkTimestamp: Long, outputBuffer: FloatArray): PitchDetectionResult? {
        val base = i * OUT_BINS
        if (base < 0 || base + OUT_BINS > outputBuffer.size) {
            return null
        }

        var maxVal = outputBuffer[base]
        var maxIdx = 0
        for (bin in 1 until OUT_BINS) {
            val v = outputBuffer[base + bin]
            if (v > maxVal) {
                maxVal = v
                maxIdx = bin
            }
        }

        if (maxVal < CONFIDENCE_THRESHOLD) {
            return null
        }

        var weightedSum = 0f
        var total = 0f
        val start = (maxIdx - 4).coerceAtLeast(0)
        val end = (maxIdx + 4).coerceAtMost(OUT_BINS - 1)
        // Weighted mean over up to nine bins around the peak; unlike the peak search, values are
        // used as they are, with no clamp at zero.
        for (bin in start..end) {
            val v = outputBuffer[base + bin]
            weightedSum += v * bin
            total += v
        }

        val bin = if (total > 0f) {
            weightedSum / total
        } else {
            maxIdx.toFloat()
        }

        // Maps the fractional bin linearly to cents at BIN_CENTS_WIDTH cents per bin, then to Hz
        // as 10 * 2^(cents / 1200) and to MIDI as 69 + 12 * log2(Hz / 440).
        val cents = 2051.148681640625 + bin * BIN_CENTS_WIDTH
        val frequency = (10.0 * 2.0.pow(cents / 1200.0)).toFloat()
        val midi = (69.0 + 12.0 * (ln((frequency / 440f).toDouble()) / ln(2.0))).toFloat()
        val cents2 = midi - 69f

        return PitchDetectionResult(
            chunkTimestamp,
            frequency,
            midi,
            cents2,
            maxVal.coerceIn(0f, 1f)
        )
    }

    /**
     * The first sample after a reset fixes timeOffset; when the buffer is full its capacity
     * doubles, so appending never fails for lack of room.
     */
    private fun appendSample(timeMs: Double, sample: Float) {
        if (!started) {
            timeOffset = timeMs
            started = true
        }

        if (bufferLength >= inputBuffer.size) {
            val newSize = inputBuffer.size * 2
            inputBuffer = inputBuffer.copyOf(newSize)
        }

        inputBuffer[bufferLength++] = sample
    }

    override fun release() {
        session.close()
        reset()
    }

    /**
     * inputBuffer keeps its current capacity; only its length is cleared.
     */
    override fun reset() {
        bufferLength = 0
        timeOffset = 0.0
        started = false
        blockCount = 0
        sampleTime = 0.0
        prevSample = 0f
        lastSample = 0f
        prevTime = 0.0
        lastTime = 0.0
        outputBuffer.fill(0f)
    }

    internal companion object {
        const val ASSET_INT8 = "fcpe_int8.onnx"
        const val PROCESS_RATE_HZ = 16_000
        const val HOP_LENGTH_SAMPLES = 160
        const val OUT_BINS = 360
        const val CONFIDENCE_THRESHOLD = 0.006f
        const val BIN_CENTS_WIDTH = 19.777587890625
        const val FLUSH_CHUNK_FRAMES = 5120
        const val HOP_FRAMES = 3840
        const val INITIAL_BUFFER_SIZE = 9216
        const val OUTPUT_FRAMES = 33
    }
}
