/*
 * Loads an ONNX pitch model from the app's assets and runs it on a float sequence, copying
 * per-frame 360-bin outputs into a caller's flat array. The constructor builds the session,
 * records the first input and output names, and rejects a model whose output's last dimension is
 * not 360. run wraps the input as a [1, length, 1] tensor, closes the tensor and results after
 * each call, and hands the output to copyFrames, which accepts either a 3-D or 2-D nested float
 * array.
 */
package app.pitch

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import ai.onnxruntime.TensorInfo
import android.content.Context
import java.nio.FloatBuffer

internal class FcpeSession(
    context: Context,
    assetName: String
) : AutoCloseable {

    private val environment: OrtEnvironment = OrtEnvironment.getEnvironment()
    private val session: OrtSession

    private val inputName: String

    private val outputName: String

    init {
        val bytes = context.assets.open(assetName).use { it.readBytes() }
        // Two intra-op threads with full graph optimisation; the options object is closed once the
        // session exists.
        session = OrtSession.SessionOptions().use { options ->
            options.setIntraOpNumThreads(2)
            options.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT)
            environment.createSession(bytes, options)
        }

        inputName = session.inputNames.first()
        outputName = session.outputNames.first()

        // A missing or non-tensor output gives an empty shape, which fails the check below with
        // IllegalArgumentException.
        val shape = (session.outputInfo[outputName]?.info as? TensorInfo)?.shape ?: longArrayOf()
        require(shape.isNotEmpty() && shape.last().toInt() == FcpePitchDetector.OUT_BINS) {
            "FCPE onnx output last dim must be 360, was ${shape.contentToString()}"
        }
    }

    /**
     * Uses only the first length values of input and returns how many frames were written to
     * output.
     */
    fun run(input: FloatArray, length: Int, output: FloatArray): Int {
        OnnxTensor.createTensor(environment, FloatBuffer.wrap(input, 0, length), longArrayOf(1, length.toLong(), 1)).use { tensor ->
            session.run(mapOf(inputName to tensor)).use { results ->
                val result = results.get(outputName)
                val outputs = result.orElse(null)?.value
                return copyFrames(outputs, output)
            }
        }
    }

    override fun close() {
        // Errors raised while closing are swallowed.
        runCatching { session.close() }
    }

    companion object {

        /**
         * A nested array of arrays is read as [batch][frame][bin], and only the first batch is
         * used; a top level of float rows is read as [frame][bin]. An empty output fails the check
         * because its null first row is not a FloatArray.
         */
        fun copyFrames(output: Any?, target: FloatArray): Int {
            val rows = when (output) {
                is Array<*> -> output
                else -> error("FCPE onnx output unsupported: ${output?.javaClass}")
            }
            val firstRow = rows.firstOrNull()
            val arrays = (firstRow as? Array<*>) ?: run {
                check(firstRow is FloatArray) {
                    "FCPE onnx output unexpected element: ${firstRow?.javaClass}"
                }
                rows
            }

            // Stops once the target is full, target.size / 360 frames; any later frames are
            // dropped.
            val framesInChunk = target.size / FcpePitchDetector.OUT_BINS
            var copied = 0

            for (row in arrays) {
                if (copied >= framesInChunk) break
                val floatRow = row as? FloatArray ?: error("FCPE onnx frame row is not FloatArray")
                // Every row must hold exactly 360 floats, otherwise IllegalArgumentException is
                // thrown.
                require(floatRow.size == FcpePitchDetector.OUT_BINS) {
                    "FCPE onnx frame must contain ${FcpePitchDetector.OUT_BINS} floats, was ${floatRow.size}"
                }
                System.arraycopy(floatRow, 0, target, copied * FcpePitchDetector.OUT_BINS, FcpePitchDetector.OUT_BINS)
                copied++
            }

            return copied
        }
    }
}
