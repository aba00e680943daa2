package app.chord.transcription

/**
 * emissions and heads may each be null; debug keeps insertion order.
 */
internal data class ChordInferenceResult(
    val emissions: List<FloatArray>?,
    val heads: ChordHeadProbabilities?,
    val debug: LinkedHashMap<String, Any>
)
