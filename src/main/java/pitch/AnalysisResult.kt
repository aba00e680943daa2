package pitch

/**
 * The melody found in a song's vocal track: its notes in time order, shown as the target notes
 * of the karaoke pitch view.
 */
class AnalysisResult(@JvmField val notes: List<MidiNote>)
