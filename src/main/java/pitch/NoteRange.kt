package pitch

/** A time range in milliseconds, start to end. */
data class NoteRange(val start: Long, val end: Long)
