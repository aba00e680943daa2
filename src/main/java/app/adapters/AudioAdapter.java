package app.adapters;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chord.view.DurationLabeler;
import app.download2.FileUtils;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;

/**
 * The app's own audio files. In the picker (checkable) a row carries a checkbox; in "My audio" it
 * carries a "more" button instead, whose clicks reach itemListener with the row's item.
 */
public final class AudioAdapter extends SelectableAdapter {
    public final boolean checkable;

    public AudioAdapter(boolean checkable) {
        super(new DiffCallback(4));
        this.checkable = checkable;
        this.selectionMode = checkable;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        MediaHolder vh = (MediaHolder) holder;
        MediaItem item = (MediaItem) getItem(position);
        vh.titleText.setText(item.getTitle());
        DurationLabeler.instance.showDuration(vh.artistText, item);
        vh.sizeText.setText(Formatter.formatFileSize(vh.sizeText.getContext(), item.getSize()));
        vh.pathText.setText(FileUtils.getExtensionAfterDot(item.getPath()));
        if (selectionMode) {
            vh.checkBox.setChecked(isChecked(item));
            bindClickListener(vh.checkBox, vh);
        }
        View more = vh.itemView.findViewById(R.id.more);
        if (more != null) {
            if (checkable) {
                more.setVisibility(View.GONE);
            } else {
                more.setVisibility(View.VISIBLE);
                bindClickListener(more, vh);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mixed_media, parent, false);
        MediaHolder holder = new MediaHolder(v);
        holder.titleText = v.findViewById(2131362787);
        holder.artistText = v.findViewById(2131362753);
        holder.sizeText = v.findViewById(2131362779);
        holder.pathText = v.findViewById(2131362766);
        holder.checkBox = v.findViewById(2131362019);
        if (!selectionMode) {
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.checkBox.setClickable(false);
        }
        return holder;
    }
}
