/*
 * Row holder for the online song list. It looks up the name, duration and size text views and the
 * use, download, progress and checkbox controls once, so binding needs no repeated view searches.
 */
package app.music;

import android.view.View;
import android.widget.TextView;

import com.dorvirix.musiclib.R;

public final class FullMusicViewHolder extends BaseMusicViewHolder {
    public final TextView nameView;
    public final TextView durationView;
    public final TextView sizeView;
    public final View useView;
    public final View downloadView;
    public final View progressView;
    public final View checkBoxView;

    public FullMusicViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id missing from the inflated layout. MusicListAdapter
        // calls methods on all seven fields, so layout_main_music_list must contain every one of
        // these ids.
        nameView = itemView.findViewById(R.id.music_name);
        durationView = itemView.findViewById(R.id.music_duration);
        sizeView = itemView.findViewById(R.id.music_size);
        useView = itemView.findViewById(R.id.tv_use);
        downloadView = itemView.findViewById(R.id.ic_download);
        progressView = itemView.findViewById(R.id.progressBar);
        checkBoxView = itemView.findViewById(R.id.checkBox);
    }
}
