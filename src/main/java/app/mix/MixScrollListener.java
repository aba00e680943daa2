package app.mix;

/** Told when the mix timeline scrolls; MixSeekGroupView is the one implementation. */
public interface MixScrollListener
{
}
