/*
 * Nullable logits and head probabilities, with input shape and output mode strings.
 */
package app.chord.transcription

data class RawModelOutput(
    val logits: List<FloatArray>?,
    val headProbabilities: ChordHeadProbabilities?,
    val inputShape: String,
    val outputMode: String
)
