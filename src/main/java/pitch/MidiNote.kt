package pitch

/**
 * One note of a song's melody: it starts at startMs and lasts durationMs. rawPitch is in
 * semitones relative to the song's median note, targetPitch the absolute MIDI pitch to sing;
 * label is an optional text (e.g. the lyric syllable).
 */
data class MidiNote(
    val startMs: Long,
    val durationMs: Long,
    val rawPitch: Float,
    val targetPitch: Float,
    val label: String? = null,
) {
    val endMs: Long get() = startMs + durationMs
}
