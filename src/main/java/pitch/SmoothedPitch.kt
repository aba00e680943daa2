package pitch

/** One smoothed live pitch (semitones, null = none) with its confidence; held = kept over a gap. */
data class SmoothedPitch(val pitch: Float?, val confidence: Float, val held: Boolean)
