package app.chord.transcription

/**
 * Both emissions and heads are nullable, and nothing here requires either to be set.
 */
data class RawModelOutput(
    val emissions: List<FloatArray>?,
    val heads: ChordSegments?,
    val inputShape: String,
    val outputMode: String
)
