package app.pitch

/**
 * Raw Basic Pitch model outputs: the note, onset and contour heads.
 */
data class BasicPitchOutput(
    val note: Array<FloatArray>,
    val onset: Array<FloatArray>,
    val contour: Array<FloatArray>,
)
