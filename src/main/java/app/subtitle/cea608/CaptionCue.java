package app.subtitle.cea608;

/**
 * One caption cue of the CEA-608 decoder with the row it is shown on; SortComparator mode 3 orders
 * cues by this row, higher rows first.
 */
public final class CaptionCue {
    /** The caption row the cue is placed on. */
    public final int line;

    public CaptionCue(int line) {
        this.line = line;
    }
}
