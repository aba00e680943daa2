/*
 * A labeled span in milliseconds with a confidence, serializable like the Entry holding it.
 */
package app.chord.transcription

data class ChordSegment(
    val startMs: Int,
    val endMs: Int,
    val label: String,
    val confidence: Float
) : java.io.Serializable
