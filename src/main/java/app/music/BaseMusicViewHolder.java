package app.music;

import android.view.View;

import androidx.recyclerview.widget.y0_2;

/**
 * Common base so MusicListAdapter can handle header and song rows alike.
 */
public abstract class BaseMusicViewHolder extends y0_2 {
    public BaseMusicViewHolder(View itemView) {
        super(itemView);
    }
}
