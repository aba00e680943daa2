/*
 * A shared supertype, so MusicListAdapter can create and bind player-header rows and song rows
 * through one holder type.
 */
package app.music;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseMusicViewHolder extends RecyclerView.ViewHolder {
    public BaseMusicViewHolder(View itemView) {
        super(itemView);
    }
}
