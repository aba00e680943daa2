/*
 * Binds one of two row kinds into the same inflated layout, picked once by the constructor's
 * viewType rather than per position. A value of 0 shows MediaItem rows through MediaHolder, and
 * any other value shows TaskTrack rows through TrackItemHolder. onCreateViewHolder looks up the
 * child views and hides the checkbox when selection mode is off, and bindItem fills text, icons
 * and check state. Selection mode is read at holder creation, so turning it on later does not
 * reveal checkboxes in holders already made.
 */
package app.adapters;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chord.view.DurationLabeler;
import app.core.MathUtils;
import app.download2.FileUtils;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;

public final class MixedAdapter extends SelectableAdapter {

    /**
     * Fixed for the adapter's life; the viewType that RecyclerView passes to onCreateViewHolder is
     * ignored in favor of this field.
     */
    public final int viewType;

    public MixedAdapter(androidx.recyclerview.widget.DiffUtil.ItemCallback callback, int viewType) {
        super(callback);
        this.viewType = viewType;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        switch (viewType) {
            case 0: {
                MediaHolder vh = (MediaHolder) holder;
                MediaItem item = (MediaItem) getItem(position);
                vh.titleText.setText(item.getTitle());
                DurationLabeler.instance.showDuration(vh.artistText, item);
                // formatFileSize turns the byte count into a localized short string, for example a
                // value around 1.5 MB rather than raw bytes.
                vh.sizeText.setText(Formatter.formatFileSize(vh.sizeText.getContext(), item.getSize()));
                vh.pathText.setText(FileUtils.getExtensionAfterDot(item.getPath()));
                // Check state and click binding are set only in selection mode; otherwise the
                // checkbox stays hidden as it was at creation.
                if (selectionMode) {
                    boolean selected = isChecked(item);
                    vh.checkBox.setChecked(selected);
                    bindClickListener(vh.checkBox, vh);
                }
                break;
            }
            default: {
                TrackItemHolder vh = (TrackItemHolder) holder;
                TaskTrack item = (TaskTrack) getItem(position);
                vh.titleText.setText(FileUtils.getFileNameWithoutExtension(item.getPath()));
                vh.durationText.setText(TimeFormat.formatDuration(item.getDuration()));
                vh.sizeText.setText(Formatter.formatFileSize(vh.sizeText.getContext(), item.getSize()));
                if (selectionMode) {
                    boolean checked = isChecked(item);
                    vh.checkBox.setChecked(checked);
                    bindClickListener(vh.checkBox, vh);
                }
                // The track's type field picks the thumbnail icon.
                MathUtils.setTrackIcon(vh.thumbnail, item.type);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.viewType) {
            case 0: {
                View v = LayoutInflater.from(parent.getContext()).inflate(2131558559, parent, false);
                // The mode is read once here: a holder made while it is off keeps its checkbox
                // invisible and unclickable.
                boolean selectionMode = this.selectionMode;
                MediaHolder holder = new MediaHolder(v);
                holder.titleText = v.findViewById(2131362787);
                holder.artistText = v.findViewById(2131362753);
                holder.sizeText = v.findViewById(2131362779);
                holder.pathText = v.findViewById(2131362766);
                holder.checkBox = v.findViewById(2131362019);
                if (!selectionMode) {
                    // INVISIBLE keeps the checkbox's space in the layout, so rows keep the same
                    // width whether selection is on or off.
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    holder.checkBox.setClickable(false);
                }
                return holder;
            }
            default: {
                View v = LayoutInflater.from(parent.getContext()).inflate(2131558559, parent, false);
                boolean selectionMode = this.selectionMode;
                TrackItemHolder holder = new TrackItemHolder(v);
                holder.thumbnail = v.findViewById(2131362280);
                holder.titleText = v.findViewById(2131362787);
                holder.durationText = v.findViewById(2131362753);
                holder.sizeText = v.findViewById(2131362779);
                TextView pathText = v.findViewById(2131362766);
                holder.checkBox = v.findViewById(2131362019);
                if (!selectionMode) {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    holder.checkBox.setClickable(false);
                }
                return holder;
            }
        }
    }
}
