package media.player;

/** Told as BannerAudioView's playback position moves. */
public interface ProgressChangeListener
{
}
