package app.pitch

import android.content.Context
import app.ml.allocateNativeBuffer
import org.tensorflow.lite.DataType
import org.tensorflow.lite.d_2
import org.tensorflow.lite.e_2
import org.tensorflow.lite.g_2
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

internal class SpiceModel(
    context: Context, assetPath: String,
) : AutoCloseable {

    val interpreter: e_2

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
        // Maps the asset read-only at its offset inside the package. The mapping stays valid after
        // the stream and descriptor are closed, because a mapping does not depend on its channel.
        val buffer: MappedByteBuffer = FileInputStream(assetFd.fileDescriptor).use { stream ->
            assetFd.use { afd ->
                stream.channel.map(
                    FileChannel.MapMode.READ_ONLY, afd.startOffset, afd.declaredLength,
                )
            }
        }
        val options = d_2().apply { a = 2 }

        interpreter = e_2(buffer, options).apply {
            u(intArrayOf(1024))
            c()
        }

        // Pre-allocate buffers
        inputBuffer = allocateNativeBuffer(1024)
        pitchBuffer = allocateNativeBuffer(3)
        uncertaintyBuffer = allocateNativeBuffer(3)

        // Pre-allocate float views (reused across calls)
        inputFloats = inputBuffer.asFloatBuffer()
        pitchFloats = pitchBuffer.asFloatBuffer()
        uncertaintyFloats = uncertaintyBuffer.asFloatBuffer()

        // The input array and output map are built once and reused on every call, so inference
        // allocates nothing per frame.
        inputs = arrayOf<Any>(inputBuffer)

        // Construction fails with IllegalArgumentException when these counts differ from 1 and 2.
        require(interpreter.g() == 1) { "SPICE must expose 1 input tensor, was ${interpreter.g()}" }
        require(interpreter.r() == 2) { "SPICE must expose 2 output tensors, was ${interpreter.r()}" }

        val input = interpreter.f()
        require(input.b() == DataType.FLOAT32) { "SPICE input tensor must be FLOAT32, was ${input.b()}" }
        require(input.a() == 1024) { "SPICE input tensor must contain 1024 floats, was ${input.c().contentToString()}" }

        // Find the output tensor indices by name.
        var pitchIdx = -1
        var uncertaintyIdx = -1
        // Covers exactly two outputs, matching the count required above. "uncertainty" is tested
        // first, so a name containing both words counts as uncertainty.
        for (i in 0 until 2) {
            val out: g_2 = interpreter.m(i)
            require(out.b() == DataType.FLOAT32) { "SPICE output[$i] must be FLOAT32, was ${out.b()}" }
            val name = out.name().orEmpty()
            when {
                name.contains("uncertainty") -> uncertaintyIdx = i
                name.contains("pitch") -> pitchIdx = i
            }
        }
        // Rejects a missing match, and also two outputs that both resolved to the same index.
        require(pitchIdx >= 0 && uncertaintyIdx >= 0 && pitchIdx != uncertaintyIdx) {
            "SPICE output tensors must be named with 'pitch' and 'uncertainty'; got pitchIdx=$pitchIdx, uncertaintyIdx=$uncertaintyIdx — model variant unsupported."
        }

        // Keys are output indices, so each result lands in its named buffer whatever order the
        // model lists its outputs.
        outputMap = mapOf(
            pitchIdx to pitchBuffer,
            uncertaintyIdx to uncertaintyBuffer,
        )
    }

    override fun close() {
        interpreter.close()
    }
}
