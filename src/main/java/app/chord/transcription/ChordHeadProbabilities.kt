package app.chord.transcription

/**
 * Equality compares lists, but each DoubleArray compares by reference.
 */
internal data class ChordHeadProbabilities(
    val triad: List<DoubleArray>,
    val bass: List<DoubleArray>,
    val seventh: List<DoubleArray>,
    val ninth: List<DoubleArray>,
    val eleventh: List<DoubleArray>,
    val thirteenth: List<DoubleArray>
)
