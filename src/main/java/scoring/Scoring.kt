package scoring

import pitch.MidiNote
import pitch.NoteRange

/** The key a note's matched ranges are kept under: its start, end and pitch. */
fun noteKey(note: MidiNote): String = "${note.startMs}:${note.endMs}:${note.rawPitch}"

/** Merges overlapping or touching ranges of a list sorted by start, in place. */
fun mergeRanges(ranges: MutableList<NoteRange>) {
    var i = 1
    while (i < ranges.size) {
        val prev = ranges[i - 1]
        val cur = ranges[i]
        if (cur.start <= prev.end) {
            ranges[i - 1] = NoteRange(prev.start, maxOf(prev.end, cur.end))
            ranges.removeAt(i)
        } else {
            i++
        }
    }
}
