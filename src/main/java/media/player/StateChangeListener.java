package media.player;

/** Told when BannerAudioView starts or stops playing. */
public interface StateChangeListener
{
}
