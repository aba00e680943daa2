/*
 * Holds one list of float arrays for each chord head: triad, bass, seventh, ninth, eleventh and
 * thirteenth.
 */
package app.chord.transcription

data class ChordHeadProbabilities(
    val triad: List<FloatArray>,
    val bass: List<FloatArray>,
    val seventh: List<FloatArray>,
    val ninth: List<FloatArray>,
    val eleventh: List<FloatArray>,
    val thirteenth: List<FloatArray>
)
