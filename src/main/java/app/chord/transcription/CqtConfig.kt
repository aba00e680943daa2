/*
 * Holds constant-Q transform settings: sample rate, framing, bin layout, lowest frequency, FFT
 * size, padding, spectrum mode and calibration asset.
 */
package app.chord.transcription

data class CqtConfig(
    val sampleRate: Int,
    val frameSize: Int,
    val hopLength: Int,
    val nBins: Int,
    val binsPerOctave: Int,
    val fMinHz: Float,
    val useNativeCqt: Boolean,
    val fftSize: Int,
    val centerPad: Boolean,
    val spectrumMode: String,
    val useCalibration: Boolean,
    val calibrationAssetPath: String
)
