package app.mix;

/**
 * Callbacks from the mix view: playback, item moves, selection, seek and count changes.
 */
public interface MixItemListener {

    void onPlaybackChanged(boolean playing);

    void onItemMoved(boolean moved, MixItem mixItem, int[] positions);

    void onItemSelected(boolean selected);

    void onSeekEnabled(boolean enabled);

    void onItemIndexChanged(int size);
}
