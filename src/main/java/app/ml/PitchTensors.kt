package app.ml

import app.pitch.NoteType
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

/** A direct buffer for [numFloats] floats in native byte order (4 bytes each). */
fun allocateNativeBuffer(numFloats: Int): ByteBuffer =
    ByteBuffer.allocateDirect(4 * numFloats).order(ByteOrder.nativeOrder())

/**
 * Which Basic Pitch head a model output holds, from its name (TF export names first, then
 * generic names), its last dimension (264 = contour bins) and, last, its index.
 */
fun classifyOutput(index: Int, name: String, shape: IntArray, dataSize: Int): NoteType {
    val lower = name.lowercase(Locale.ROOT)
    val lastDim = if (shape.isEmpty()) 0 else shape[shape.size - 1]
    return when {
        "statefulpartitionedcall:1" in lower -> NoteType.NOTE
        "statefulpartitionedcall:2" in lower -> NoteType.ONSET
        "statefulpartitionedcall:0" in lower -> NoteType.CONTOUR
        lastDim == 264 || (dataSize % 264 == 0 && index == 0) -> NoteType.CONTOUR
        "identity_1" in lower || "note" in lower -> NoteType.NOTE
        "identity_2" in lower || "onset" in lower -> NoteType.ONSET
        index == 1 -> NoteType.NOTE
        index == 2 -> NoteType.ONSET
        else -> NoteType.UNKNOWN
    }
}
