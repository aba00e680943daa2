/*
 * Loads an ONNX audio-to-notes model from an app asset, then runs it on one window of float
 * samples per call and returns its note, onset and contour heads as float matrices. The
 * constructor builds the session, sorts the output heads into NoteType slots through
 * classifyOutput, and lists candidate input shapes. openSession probes those shapes until one runs
 * and remembers it, while runWithShape does the inference and unpacks the results. The session
 * stays open until close is called.
 */
package app.pitch

import ai.onnxruntime.NodeInfo
import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OnnxValue
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import ai.onnxruntime.TensorInfo
import android.content.Context
import app.ml.classifyOutput
import java.nio.FloatBuffer

/**
 * ONNX Runtime wrapper for the Basic Pitch model.
 *
 * Probes a short list of concrete input shapes on the first call and caches the first one the
 * runtime accepts.
 */
class BasicPitchOnnxModel(context: Context, assetName: String) : PitchEngine {
    private val session: OrtSession
    private val env: OrtEnvironment = OrtEnvironment.getEnvironment()
    private val inputName: String
    private val outputInfo: LinkedHashMap<String, NoteType>
    // Candidate concrete input shapes, tried in order until one runs.
    private val candidateShapes: List<LongArray>

    /**
     * Written only after a shape succeeds. It is volatile so other threads see the value, though
     * two threads that call before the first success may both probe.
     */
    @Volatile private var cachedShape: LongArray? = null

    init {
        val bytes = context.assets.open(assetName).use { it.readBytes() }
        val opts = OrtSession.SessionOptions()
        // Cap intra-op threads.
        opts.setIntraOpNumThreads(2)
        opts.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT)
        // use closes the options once the session exists.
        session = opts.use { env.createSession(bytes, it) }
        inputName = session.inputNames.first()
        // Classify each output head by its index, name and shape.
        outputInfo = LinkedHashMap<String, NoteType>().apply {
            var idx = 0
            for ((name, nodeInfo) in session.outputInfo) {
                val shape = nodeShapeOf(nodeInfo)
                // Negative (dynamic) dimensions count as 1, so a shape of [-1, 172, 88] gives
                // 15136, and an empty shape gives 0.
                val size = if (shape.isEmpty()) 0 else shape.fold(1) { acc, dim -> acc * dim.coerceAtLeast(1) }
                put(name, classifyOutput(idx, name, shape, size))
                idx++
            }
        }
        // A non-tensor or unknown input yields rank 0 and falls into the else branch, the same as
        // rank 3.
        val inputRank = nodeShapeOf(session.inputInfo[inputName]).size
        val lengthsCandidate: LongArray = when (inputRank) {
            1 -> longArrayOf(kFramesWindowSamples.toLong())
            2 -> longArrayOf(1L, kFramesWindowSamples.toLong())
            else -> longArrayOf(1L, kFramesWindowSamples.toLong(), 1L)
        }
        // The rank-matched shape goes first. Every candidate holds kFramesWindowSamples elements,
        // so the candidates differ only in layout.
        val orderedCandidates = listOf(
            lengthsCandidate,
            longArrayOf(1L, kFramesWindowSamples.toLong(), 1L),
            longArrayOf(1L, kFramesWindowSamples.toLong()),
            longArrayOf(kFramesWindowSamples.toLong()),
        )
        // LongArray compares by identity, so the shapes are compared as lists. For rank 2 the
        // first and third entries coincide, which leaves three shapes.
        candidateShapes = orderedCandidates.distinctBy { it.toList() }
    }

    override fun openSession(fs: FloatArray): BasicPitchOutput {
        val cached = cachedShape
        // After the first success no other shape is tried, and a later failure propagates straight
        // to the caller.
        if (cached != null) return runWithShape(fs, cached)
        val errors = mutableListOf<String>()
        for (shape in candidateShapes) {
            try {
                val out = runWithShape(fs, shape)
                cachedShape = shape
                return out
            } catch (t: Exception) {
                // Only the shape and the exception class name are kept for the final message.
                errors += "${shape.joinToString()}:${t.javaClass.simpleName}"
            }
        }
        throw IllegalStateException("basic-pitch onnx: all input shapes failed: ${errors.joinToString(" | ")}")
    }

    private fun runWithShape(fs: FloatArray, shape: LongArray): BasicPitchOutput {
        val inputTensor = OnnxTensor.createTensor(env, FloatBuffer.wrap(fs), shape)
        inputTensor.use {
            session.run(mapOf(inputName to inputTensor)).use { results ->
                val bins = Array<Array<FloatArray>?>(NoteType.entries.size) { null }
                for ((name, type) in outputInfo) {
                    val onnxValue = results.get(name).orElse(null) as? OnnxValue ?: continue
                    val raw = onnxValue.value ?: continue
                    // Outputs that are neither 2-D nor 3-D float arrays leave their slot null.
                    bins[type.ordinal] = toFloatMatrix(raw) ?: continue
                }
                // A missing head becomes an empty array instead of failing the call.
                val note = bins[NoteType.NOTE.ordinal] ?: emptyArray()
                val onset = bins[NoteType.ONSET.ordinal] ?: emptyArray()
                val contour = bins[NoteType.CONTOUR.ordinal] ?: emptyArray()
                return BasicPitchOutput(note, onset, contour)
            }
        }
    }

    /**
     * Errors raised while closing are swallowed.
     */
    override fun close() { runCatching { session.close() } }

    private companion object {
        const val kFramesWindowSamples = 43844

        fun nodeShapeOf(info: NodeInfo?): IntArray {
            val inner = info?.info as? TensorInfo ?: return IntArray(0)
            return inner.shape.map { it.toInt() }.toIntArray()
        }

        /**
         * A 2-D result is kept as it is. For a 3-D result only the first batch entry is returned.
         * Rows that are not FloatArray are dropped in both cases.
         */
        fun toFloatMatrix(raw: Any): Array<FloatArray>? = when {
            raw is Array<*> && raw.firstOrNull() is FloatArray ->
                raw.filterIsInstance<FloatArray>().toTypedArray()
            raw is Array<*> && raw.firstOrNull() is Array<*> -> {
                val nested = raw[0] as Array<*>
                nested.filterIsInstance<FloatArray>().toTypedArray()
            }
            else -> null
        }
    }
}
