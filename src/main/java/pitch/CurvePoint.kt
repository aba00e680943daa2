package pitch

/** One point of a pitch curve: the MIDI pitch at timeMs and how sure the detector was of it. */
data class CurvePoint(val pitch: Float, val confidence: Float, val timeMs: Long) {
    /** The point's weight when filtering a curve: its confidence. */
    val value: Float get() = confidence
}
