/*
 * Loads a SPICE TFLite model from an asset and holds the interpreter together with reusable
 * buffers for one 1024-float input and for the pitch and uncertainty outputs. The constructor maps
 * the model, fixes the input size, checks tensor counts, types and sizes, and matches the outputs
 * to buffers by tensor name. Callers clear the buffers, fill inputFloats, pass inputs and
 * outputMap to runForMultipleInputsOutputs, and then read the results through pitchFloats and
 * uncertaintyFloats.
 */
package app.pitch

import android.content.Context
import app.ml.allocateNativeBuffer
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.Tensor
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

internal class SpiceModel(
    context: Context, assetPath: String,
) : AutoCloseable {

    val interpreter: Interpreter

    val inputBuffer: ByteBuffer
    val pitchBuffer: ByteBuffer
    val uncertaintyBuffer: ByteBuffer
    val inputFloats: FloatBuffer
    val pitchFloats: FloatBuffer
    val uncertaintyFloats: FloatBuffer
    val inputs: Array<Any>
    val outputMap: Map<Int, ByteBuffer>

    init {
        val assetFd = context.assets.openFd(assetPath)
        // The mapping stays valid after the stream and the asset descriptor are closed, because an
        // NIO mapping does not depend on its channel.
        val buffer: MappedByteBuffer = FileInputStream(assetFd.fileDescriptor).use { stream ->
            assetFd.use { afd ->
                stream.channel.map(
                    FileChannel.MapMode.READ_ONLY, afd.startOffset, afd.declaredLength,
                )
            }
        }
        val options = Interpreter.Options().setNumThreads(2)

        interpreter = Interpreter(buffer, options).apply {
            // The input is fixed at 1024 values, and tensors are allocated after the resize so
            // they take that size.
            resizeInput(0, intArrayOf(1024))
            allocateTensors()
        }

        // Pre-allocate buffers
        inputBuffer = allocateNativeBuffer(1024)
        pitchBuffer = allocateNativeBuffer(3)
        uncertaintyBuffer = allocateNativeBuffer(3)

        // Pre-allocate float views (reused across calls)
        inputFloats = inputBuffer.asFloatBuffer()
        pitchFloats = pitchBuffer.asFloatBuffer()
        uncertaintyFloats = uncertaintyBuffer.asFloatBuffer()

        inputs = arrayOf<Any>(inputBuffer)

        // These checks run after setup, so a model that fails them throws from the constructor.
        require(interpreter.getInputTensorCount() == 1) { "SPICE must expose 1 input tensor, was ${interpreter.getInputTensorCount()}" }
        require(interpreter.getOutputTensorCount() == 2) { "SPICE must expose 2 output tensors, was ${interpreter.getOutputTensorCount()}" }

        val input = interpreter.getInputTensor(0)
        require(input.dataType() == DataType.FLOAT32) { "SPICE input tensor must be FLOAT32, was ${input.dataType()}" }
        require(input.numElements() == 1024) { "SPICE input tensor must contain 1024 floats, was ${input.shape().contentToString()}" }

        // Find the output tensor indices by name.
        var pitchIdx = -1
        var uncertaintyIdx = -1
        for (i in 0 until 2) {
            val out: Tensor = interpreter.getOutputTensor(i)
            require(out.dataType() == DataType.FLOAT32) { "SPICE output[$i] must be FLOAT32, was ${out.dataType()}" }
            val name = out.name().orEmpty()
            // "uncertainty" is tested first, so a name that contains both words counts as
            // uncertainty.
            when {
                name.contains("uncertainty") -> uncertaintyIdx = i
                name.contains("pitch") -> pitchIdx = i
            }
        }
        // Fails if either name is missing or if both outputs matched the same word.
        require(pitchIdx >= 0 && uncertaintyIdx >= 0 && pitchIdx != uncertaintyIdx) {
            "SPICE output tensors must be named with 'pitch' and 'uncertainty'; got pitchIdx=$pitchIdx, uncertaintyIdx=$uncertaintyIdx — model variant unsupported."
        }

        // Keys are output tensor indices, as runForMultipleInputsOutputs expects.
        outputMap = mapOf(
            pitchIdx to pitchBuffer,
            uncertaintyIdx to uncertaintyBuffer,
        )
    }

    /**
     * Only the interpreter is closed here.
     */
    override fun close() {
        interpreter.close()
    }
}
