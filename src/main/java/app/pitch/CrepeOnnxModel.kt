/*
 * Wraps an ONNX Runtime session that maps one 1024-float frame to 360 floats. The constructor
 * reads the whole asset into memory, builds the session and takes the first input and output
 * names. It then checks that the input holds 1024 values and that the output's last dimension is
 * 360. infer builds a tensor on each call, runs it and copies one 360-float row into the caller's
 * array.
 */
package app.pitch

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import ai.onnxruntime.TensorInfo
import android.content.Context
import java.nio.FloatBuffer

internal class CrepeOnnxModel(context: Context, assetPath: String) : PitchInferenceSession {

    private val environment = OrtEnvironment.getEnvironment()
    private val session: OrtSession
    private val inputName: String
    private val outputName: String
    private val inputShape: LongArray

    init {
        val modelBytes = context.assets.open(assetPath).use { it.readBytes() }
        // The options object is closed once the session is built. The session runs with two
        // intra-op threads and all graph optimizations.
        session = OrtSession.SessionOptions().use { options ->
            options.setIntraOpNumThreads(2)
            options.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT)
            environment.createSession(modelBytes, options)
        }
        inputName = session.inputNames.first()
        outputName = session.outputNames.first()
        // If no tensor shape is reported, [1, 1024] is assumed.
        val declared = (session.inputInfo[inputName]?.info as? TensorInfo)?.shape
            ?: longArrayOf(1L, 1024L)
        // Resolve symbolic/dynamic dims to 1.
        inputShape = LongArray(declared.size) { i -> if (declared[i] <= 0) 1L else declared[i] }
        // Example: a declared [-1, 1024] becomes [1, 1024], whose product is 1024. A declared [-1,
        // -1] becomes [1, 1] and fails the check.
        val elements = inputShape.fold(1L) { acc, d -> acc * d }
        require(elements == 1024L) {
            "CREPE onnx input must hold 1024 floats, was ${inputShape.contentToString()}"
        }
        val outShape = (session.outputInfo[outputName]?.info as? TensorInfo)?.shape ?: longArrayOf()
        require(outShape.isNotEmpty() && outShape[outShape.size - 1].toInt() == 360) {
            "CREPE onnx output last dim must be 360, was ${outShape.contentToString()}"
        }
    }

    override fun infer(input: FloatArray, output: FloatArray) {
        // Both the tensor and the run result are closed once the copy finishes.
        OnnxTensor.createTensor(environment, FloatBuffer.wrap(input), inputShape).use { tensor ->
            session.run(mapOf(inputName to tensor)).use { result ->
                copyOutput(result.get(outputName).orElse(null)?.value, output)
            }
        }
    }

    override fun close() {
        // Any exception thrown while closing the session is swallowed.
        runCatching { session.close() }
    }

    private fun copyOutput(value: Any?, output: FloatArray) {
        // A [1, 360] output arrives as an array of rows, so only its first row is used. A missing
        // output gives null and reaches the error branch.
        val row: FloatArray = when (value) {
            is Array<*> -> (value.firstOrNull() as? FloatArray)
                ?: error("CREPE onnx output not [1,360] float")
            is FloatArray -> value
            else -> error("CREPE onnx output unsupported: ${value?.javaClass}")
        }
        require(row.size == 360) {
            "CREPE onnx output must contain 360 floats, was ${row.size}"
        }
        // The output array must hold at least 360 floats, or arraycopy throws.
        System.arraycopy(row, 0, output, 0, 360)
    }
}
