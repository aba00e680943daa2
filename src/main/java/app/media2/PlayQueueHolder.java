package app.media2;

/** The one play queue shared by the list screens and the audio preview. */
public final class PlayQueueHolder
{
    public static final PlayQueue queue = new PlayQueue();

    private PlayQueueHolder()
    {
    }
}
