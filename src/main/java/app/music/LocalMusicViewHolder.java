/*
 * Holder for a downloaded-song row. It uses the same row layout as the online list, but hides the
 * download icon, progress bar and checkbox so that only name, duration, size and the use view
 * show.
 */
package app.music;

import android.view.View;
import android.widget.TextView;

import com.dorvirix.musiclib.R;

public final class LocalMusicViewHolder extends BaseMusicViewHolder {
    public final TextView nameView;
    public final TextView durationView;
    public final TextView sizeView;
    public final View useView;

    public final View checkBoxView;

    public LocalMusicViewHolder(View itemView) {
        super(itemView);
        View name = this.itemView.findViewById(R.id.music_name);
        nameView = (TextView) name;
        View duration = this.itemView.findViewById(R.id.music_duration);
        durationView = (TextView) duration;
        View size = this.itemView.findViewById(R.id.music_size);
        sizeView = (TextView) size;
        View use = this.itemView.findViewById(R.id.tv_use);
        useView = use;
        View checkBox = this.itemView.findViewById(R.id.checkBox);
        checkBoxView = checkBox;
        View download = this.itemView.findViewById(R.id.ic_download);
        View progress = this.itemView.findViewById(R.id.progressBar);
        int gone = View.GONE;
        // GONE, unlike INVISIBLE, also removes these views from layout. MusicListAdapter still
        // attaches a click listener to checkBoxView, but it stays hidden unless its visibility is
        // changed elsewhere.
        download.setVisibility(gone);
        progress.setVisibility(gone);
        checkBox.setVisibility(gone);

    }
}
