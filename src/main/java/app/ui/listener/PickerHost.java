package app.ui.listener;

/**
 * The listener a jump-cut view reports its indicator time to. delegate is the screen that hosts
 * the picker (VideoToAudioActivity), which the view reaches through it.
 */
public abstract class PickerHost
{
    public Object delegate;

    /** The indicator now stands at timeMs; fromPlayback is true while playback moves it. */
    public abstract void updateTimeLabel(long timeMs, boolean fromPlayback);
}
