/*
 * Callback that receives a single playback position value.
 */
package media.player;

public interface ProgressListener2 {

    void onProgress(long position);
}
