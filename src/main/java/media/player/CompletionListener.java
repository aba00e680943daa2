/*
 * Callback for the end of playback, implemented by PlaybackStateHandler.
 */
package media.player;

public interface CompletionListener {

    void onComplete();
}
