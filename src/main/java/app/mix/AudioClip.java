package app.mix;

/**
 * One clip of a mix or split edit, as read off the mix lanes: its file, the cut taken from it, its
 * place on the timeline, its level and its fades. Times are milliseconds unless named otherwise.
 */
public final class AudioClip
{
    /** The earliest timeline offset of the clips last read off the lanes; delays count from it. */
    public static int minStart;

    public String path;
    /** Start of the cut within the file. */
    public int startMs;
    /** Length of the cut; 0 keeps the whole file. */
    public long endMs;
    /** Length of the whole file. */
    public long durationMs;
    /** Offset of the clip on the mix timeline. */
    public int delayMs;
    public float volume = 1.0f;
    /** Fade lengths in seconds. */
    public float fadeIn;
    public float fadeOut;
}
