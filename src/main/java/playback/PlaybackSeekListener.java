package playback;

/** A time picker's seek listener that drives a PlaybackController. */
public class PlaybackSeekListener
{
    public PlaybackController controller;

    public PlaybackSeekListener(PlaybackController controller)
    {
        this.controller = controller;
    }
}
