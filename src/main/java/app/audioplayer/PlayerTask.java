/*
 * Runnable that AudioPlayer and TrackLoader post to the main looper, where kind chooses one
 * listener callback. Kind 0 does nothing, 1 hides the preview controls, 2 resets the primary
 * controller at end of playback, and any other value calls onResume on the secondary controller's
 * listener. Each callback reads its listener from the player when it runs and returns quietly if
 * the listener is null.
 */
package app.audioplayer;

import app.ui.listener.PreviewListener;

import playback.PlaybackController;

import media.player.PlaybackLifecycle;

public final class PlayerTask implements Runnable {
    public final int kind;
    public final AudioPlayer player;

    public PlayerTask(AudioPlayer player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    // error reports: the message is dropped and the task does nothing
    public PlayerTask(AudioPlayer player, int kind, String text) {
        this.kind = 0;
        this.player = player;
    }

    @Override // java.lang.Runnable
    public void run() {
        PlaybackLifecycle controllerListener;
        switch (this.kind) {
            case 0:
                return;
            case 1:
                PreviewListener previewListener = this.player.stateListener;
                if (previewListener == null) {
                    return;
                }
                previewListener.hideControls();
                return;
            // End of playback: stops progress updates, seeks back to windowStart without playing,
            // posts a seek to 0 and reports onPause.
            case 2:
                PlaybackController primary = this.player.primaryListener;
                if (primary == null) {
                    return;
                }
                primary.handler.removeCallbacks(primary.progressTask);
                primary.seekAndPlay(primary.windowStart, false);
                primary.postSeek(0L);
                controllerListener = primary.playbackListener;
                if (controllerListener != null) {
                    controllerListener.onPause();
                }
                return;
            default:
                PlaybackController secondary = this.player.secondaryListener;
                if (secondary == null || (controllerListener = secondary.playbackListener) == null) {
                    return;
                }
                controllerListener.onResume();
                return;
        }
    }
}
