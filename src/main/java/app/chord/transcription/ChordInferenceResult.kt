/*
 * Bundles optional raw logits and optional per-head probabilities with string metadata.
 */
package app.chord.transcription

internal data class ChordInferenceResult(
    val logits: List<FloatArray>?,
    val headProbabilities: ChordHeadProbabilities?,
    val metadata: Map<String, String>
)
