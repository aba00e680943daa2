package pitch

/** Vertical layout of PitchScoringView's pitch chart for one frame, in pixels and semitones. */
data class ChartGeometry(
    val height: Float,
    val top: Float,
    val bottom: Float,
    val midY: Float,
    val halfRange: Float,
    val pixelsPerSemitone: Float,
)
