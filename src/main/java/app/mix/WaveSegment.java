package app.mix;

/**
 * One clip of a mix lane as the mix player plays it. Timeline times (startMs, endMs, delay) are
 * milliseconds of the mix; source times (sourceStart, sourceEnd) are milliseconds of the clip's file.
 */
public final class WaveSegment
{
    public String path;
    /** Where the segment begins on the timeline; the clip itself starts delay ms later. */
    public int startMs;
    /** Where the segment ends on the timeline. */
    public int endMs;
    public int delay;
    /** The cut taken from the file. */
    public int sourceStart;
    public int sourceEnd;
    /** Fade lengths in milliseconds; 0 = no fade. */
    public int fadeInLength;
    public int fadeOutLength;
    public float volume = 1.0f;
}
