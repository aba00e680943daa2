/*
 * Runs a TensorFlow Lite model with two threads and turns one 1024-float frame into 360 floats.
 * The constructor memory-maps the asset and checks that the input and output tensors are FLOAT32
 * with 1024 and 360 elements. infer then reuses fixed direct buffers on every call.
 */
package app.pitch

import android.content.Context
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import org.tensorflow.lite.DataType

internal class CrepeTfliteModel(context: Context, assetPath: String) : PitchInferenceSession {

    private val interpreter: org.tensorflow.lite.Interpreter
    private val inputBuffer: ByteBuffer = ByteBuffer.allocateDirect(1024 * Float.SIZE_BYTES)
        .order(ByteOrder.nativeOrder())
    private val outputBuffer: ByteBuffer = ByteBuffer.allocateDirect(360 * Float.SIZE_BYTES)
        .order(ByteOrder.nativeOrder())
    /**
     * The float views are created once. Their positions are separate from the byte buffers'
     * positions, so infer resets both.
     */
    private val inputFloats = inputBuffer.asFloatBuffer()
    private val outputFloats = outputBuffer.asFloatBuffer()

    init {
        val descriptor = context.assets.openFd(assetPath)
        val buffer = FileInputStream(descriptor.fileDescriptor).use { stream ->
            descriptor.use {
                stream.channel.map(FileChannel.MapMode.READ_ONLY, descriptor.startOffset, descriptor.declaredLength)
            }
        }
        val options = org.tensorflow.lite.Interpreter.Options().setNumThreads(2)
        interpreter = org.tensorflow.lite.Interpreter(buffer, options)
        val input = interpreter.getInputTensor(0)
        val output = interpreter.getOutputTensor(0)
        require(input.dataType() == DataType.FLOAT32) { "CREPE input tensor must be FLOAT32, was ${input.dataType()}" }
        require(output.dataType() == DataType.FLOAT32) { "CREPE output tensor must be FLOAT32, was ${output.dataType()}" }
        require(input.numElements() == 1024) {
            "CREPE input tensor must contain 1024 floats, was ${input.shape().contentToString()}"
        }
        require(output.numElements() == 360) {
            "CREPE output tensor must contain 360 floats, was ${output.shape().contentToString()}"
        }
    }

    override fun infer(input: FloatArray, output: FloatArray) {
        inputBuffer.clear()
        outputBuffer.clear()
        inputFloats.clear()
        // An input longer than 1024 floats makes put throw BufferOverflowException.
        inputFloats.put(input)
        interpreter.runForMultipleInputsOutputs(arrayOf<Any>(inputBuffer), hashMapOf<Int, Any>(0 to outputBuffer))
        // Rewinding makes the read start at float 0. An output array longer than 360 makes get
        // throw, and a shorter one receives only the leading floats.
        outputFloats.rewind()
        outputFloats.get(output)
    }

    override fun close() {
        interpreter.close()
    }
}
