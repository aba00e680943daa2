package pitch

/**
 * Smoothing history of the live (mic) pitch shown by PitchScoringView: frames below
 * [minConfidence] are unvoiced; a voiced frame moves the shown pitch toward the new one, more so
 * the more confident it is; octave jumps need [octaveJumpConfirmFrames] frames in a row; an
 * unvoiced gap holds the last pitch with confidence decaying by [holdDecay] for at most [maxHoldMs].
 */
class PitchSmoother(val minConfidence: Float) {
    var lastInputTimeMs: Long? = null
    var lastVoicedTimeMs: Long? = null
    var lastPitch: Float? = null
    var lastConfidence = 0f
    var octaveJumpCount = 0
    val octaveCorrectionEnabled = true
    val octaveTolerance = 1f
    val octaveJumpConfirmFrames = 3
    val holdDecay = 0.85f
    val maxHoldMs = 250L

    fun smooth(previous: Float, next: Float, confidence: Float): Float =
        previous + (next - previous) * (0.3f + 0.5f * confidence.coerceIn(0f, 1f))

    fun reset() {
        lastInputTimeMs = null
        lastVoicedTimeMs = null
        lastPitch = null
        lastConfidence = 0f
        octaveJumpCount = 0
    }
}
