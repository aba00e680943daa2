/*
 * Holder wrapping the MusicPlayer view that MusicListAdapter shows as its header row.
 */
package app.music;

import android.view.View;

public final class PlayerViewHolder extends BaseMusicViewHolder {
    public PlayerViewHolder(View itemView) {
        super(itemView);
    }
}
