/*
 * Lifecycle hooks for playback; onPause and onStart must be implemented, while the others are
 * optional.
 */
package media.player;

public interface PlaybackLifecycle {

    default void onResume() {}


    void onPause();


    void onStart();


    default void onStop() {}
}
