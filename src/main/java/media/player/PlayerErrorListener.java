/*
 * Error callback; MediaErrorListener calls it with null rather than an exception.
 */
package media.player;

import androidx.media3.common.PlaybackException;

public interface PlayerErrorListener {

    void onError(PlaybackException e);
}
