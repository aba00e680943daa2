/*
 * Versioned scale and bias arrays; data-class equality compares these arrays by reference.
 */
package app.chord.transcription

internal data class CqtCalibrationConfig(
    val version: String,
    val scale: FloatArray,
    val bias: FloatArray
)
