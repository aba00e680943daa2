package app.pitch

/** A copy of this note with some fields replaced (RawNote is a Java value class). */
internal fun RawNote.copy(
    startMs: Long = this.startMs,
    endMs: Long = this.endMs,
    midi: Int = this.midi,
    amplitude: Float = this.amplitude,
    refinedMidi: Float = this.refinedMidi,
): RawNote = RawNote(startMs, endMs, midi, amplitude, refinedMidi)
