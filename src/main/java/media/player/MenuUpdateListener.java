package media.player;

/** Told of SimpleAudioPlayView's play state, so the host screen can keep itself awake while playing. */
public interface MenuUpdateListener
{
}
