package app.pitch

/** What a Basic Pitch model output holds: note, onset or contour posteriors. */
enum class NoteType {
    NOTE,
    ONSET,
    CONTOUR,
    UNKNOWN,
}
