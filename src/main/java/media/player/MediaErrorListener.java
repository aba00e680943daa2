/*
 * Adapts MediaPlayer errors to a PlayerErrorListener and resets the owning control so that it
 * counts as not ready.
 */
package media.player;

import android.media.MediaPlayer;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final MediaPlayerControl owner;
    public final PlayerErrorListener errorListener;
    public MediaErrorListener(MediaPlayerControl owner, PlayerErrorListener callback) {
        this.owner = owner;
        this.errorListener = callback;
    }
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {

        MediaPlayerControl owner = this.owner;
        PlayerErrorListener callback = this.errorListener;

        if (callback != null) {
            // Throws NullPointerException if owner is null, before the callback runs.
            owner.getClass();
            callback.onError(null);
        }
        owner.pending = false;
        owner.prepared = false;

        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
