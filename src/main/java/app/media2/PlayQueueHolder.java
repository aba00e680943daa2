package app.media2;

/**
 * The list the audio preview steps through with previous and next: the app's own audio, the same
 * library "My audio" lists, so the preview's k_index is a position in it.
 */
public final class PlayQueueHolder
{
    public static final MediaLibrary queue = AppConstants.helper;

    private PlayQueueHolder()
    {
    }
}
