package chordplay

/** A-B repeat of the chord player: off, A marked, or looping between A and B. */
enum class RepeatMode { OFF, A_SELECTED, AB_ACTIVE }
