package playback;

/** Told of clicks on PlayerControllerView's controls. */
public interface ControllerViewListener
{
}
