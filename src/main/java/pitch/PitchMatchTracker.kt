package pitch

import kotlin.math.abs

/**
 * The karaoke score state: the song's notes, the reference pitches, and per note the time
 * ranges in which the singer hit it. A sung pitch matches a note when the time lies within the
 * note widened by a window and the pitch within a tolerance (in semitones) of the note's target;
 * the second, wider pass also forgives octave errors.
 */
class PitchMatchTracker {
    val notes: MutableList<MidiNote> = ArrayList()
    val referencePitches: MutableList<Float> = ArrayList()
    val matchedRanges: MutableMap<String, ArrayList<NoteRange>> = HashMap()
    val matchedNoteKeys: MutableSet<String> = HashSet()

    var lastUpdateTimeMs: Long? = null
    var latestTimeMs: Long = 0L

    /** Detections below this confidence neither score nor enter the reference list. */
    var matchConfidenceThreshold: Float = 0.35f
    /** Below this confidence the singer counts as silent. */
    var voicingThreshold: Float = 0.5f

    var primaryWindowMs: Long = 150L
    var primaryTolerance: Float = 1.0f
    var secondaryWindowMs: Long = 300L
    var secondaryTolerance: Float = 2.0f

    /** How far a matched range is drawn beyond the sung time, on each side. */
    var rangePaddingMs: Long = 100L

    val threshold: Float get() = matchConfidenceThreshold

    /**
     * The note nearest in pitch among those around timeMs (±windowMs) whose target is within
     * tolerance of pitch; with foldOctaves the distance is taken modulo an octave.
     */
    fun findMatch(pitch: Float, timeMs: Long, windowMs: Long, tolerance: Float, foldOctaves: Boolean): MidiNote? {
        var best: MidiNote? = null
        var bestDistance = Float.MAX_VALUE
        for (note in notes) {
            if (timeMs < note.startMs - windowMs || timeMs > note.endMs + windowMs) continue
            var distance = abs(pitch - note.targetPitch)
            if (foldOctaves) {
                val folded = distance % 12f
                distance = minOf(folded, 12f - folded)
            }
            if (distance <= tolerance && distance < bestDistance) {
                best = note
                bestDistance = distance
            }
        }
        return best
    }
}
