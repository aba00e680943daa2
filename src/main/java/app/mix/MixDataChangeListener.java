package app.mix;

/** Told when the mix lanes or the selected clip change; MixSeekGroupView is the one implementation. */
public interface MixDataChangeListener
{
}
