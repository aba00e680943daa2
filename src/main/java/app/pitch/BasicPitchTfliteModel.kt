/*
 * Runs a TensorFlow Lite pitch model, loaded from an app asset, on one fixed block of 43844 floats
 * and sorts its float outputs into note, onset and contour matrices. The constructor memory-maps
 * the asset, builds the interpreter and checks tensor types and sizes. It also allocates one
 * direct buffer per output tensor and tags each tensor index with a NoteType. openSession reuses
 * those buffers on every call and copies the results into fresh arrays before returning.
 */
package app.pitch

import android.content.Context
import app.tensors.noteTypeFor
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import org.tensorflow.lite.DataType

internal class BasicPitchTfliteModel(context: Context, assetPath: String) : PitchEngine {

    private val interpreter: org.tensorflow.lite.Interpreter
    private val inputBuffer: ByteBuffer = ByteBuffer.allocateDirect(43844 * Float.SIZE_BYTES)
        .order(ByteOrder.nativeOrder())
    private val outputBuffers: LinkedHashMap<Int, ByteBuffer>
    private val outputTypes: LinkedHashMap<Int, NoteType>

    init {
        val descriptor = context.assets.openFd(assetPath)
        // The mapped buffer stays usable after the stream and descriptor are closed, so both are
        // released here.
        val buffer = FileInputStream(descriptor.fileDescriptor).use { stream ->
            descriptor.use {
                stream.channel.map(FileChannel.MapMode.READ_ONLY, descriptor.startOffset, descriptor.declaredLength)
            }
        }
        interpreter = org.tensorflow.lite.Interpreter(buffer, null)
        outputBuffers = linkedMapOf()
        outputTypes = linkedMapOf()
        val input = interpreter.getInputTensor(0)
        require(input.dataType() == DataType.FLOAT32) { "Basic Pitch input tensor must be FLOAT32, was ${input.dataType()}" }
        require(input.numElements() == 43844) {
            "Basic Pitch input tensor must contain 43844 floats, was ${input.shape().contentToString()}"
        }
        for (i in 0 until interpreter.getOutputTensorCount()) {
            val tensor = interpreter.getOutputTensor(i)
            require(tensor.dataType() == DataType.FLOAT32) {
                "Basic Pitch output tensor $i must be FLOAT32, was ${tensor.dataType()}"
            }
            outputBuffers[i] = ByteBuffer.allocateDirect(tensor.numElements() * Float.SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
            // Both maps are filled in ascending index order, and openSession walks the outputs in
            // that same order.
            outputTypes[i] = noteTypeFor(i, tensor.name(), tensor.shape(), tensor.numElements())
        }
    }

    override fun openSession(input: FloatArray): BasicPitchOutput {
        // Resetting the position to 0 makes the float view start at byte 0. An input longer than
        // 43844 floats makes put throw.
        inputBuffer.clear()
        inputBuffer.asFloatBuffer().put(input)
        outputBuffers.values.forEach(ByteBuffer::clear)
        // The interpreter takes a Map<Int, Any>. The copy holds the same buffer objects, so the
        // results land in outputBuffers.
        val outputs = LinkedHashMap<Int, Any>(outputBuffers)
        interpreter.runForMultipleInputsOutputs(arrayOf(inputBuffer), outputs)
        var note: Array<FloatArray>? = null
        var onset: Array<FloatArray>? = null
        var contour: Array<FloatArray>? = null
        outputBuffers.forEach { (index, buffer) ->
            val dims = interpreter.getOutputTensor(index).shape()
            // A missing or zero last dimension yields no rows, which avoids dividing by zero
            // below.
            val last = dims.lastOrNull()?.takeIf { it > 0 }
            // Reshape the flat output into rows of its last dimension.
            val array2d = if (last == null) {
                emptyArray<FloatArray>()
            } else {
                val values = FloatArray(buffer.capacity() / Float.SIZE_BYTES)
                buffer.rewind()
                buffer.asFloatBuffer().get(values)
                // Example: shape [1, 172, 88] gives 15136 floats, so 172 rows of 88. Any floats
                // left over after the last whole row are dropped by the integer division.
                Array(values.size / last) { frame ->
                    FloatArray(last) { column -> values[frame * last + column] }
                }
            }
            // Indices of any other type are skipped. If two indices share a type, the later index
            // overwrites the earlier one.
            when (outputTypes[index]) {
                NoteType.NOTE -> note = array2d
                NoteType.ONSET -> onset = array2d
                NoteType.CONTOUR -> contour = array2d
                else -> Unit
            }
        }
        // Any type that no output produced comes back as an empty array.
        return BasicPitchOutput(note ?: emptyArray(), onset ?: emptyArray(), contour ?: emptyArray())
    }

    override fun close() {
        interpreter.close()
    }
}
