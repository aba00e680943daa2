/*
 * Waveform samples with their sample rate and duration; equality compares the array by reference.
 */
package app.chord.transcription

internal data class PreprocessResult(
    val waveform: FloatArray,
    val sampleRate: Int,
    val durationMs: Int
)
