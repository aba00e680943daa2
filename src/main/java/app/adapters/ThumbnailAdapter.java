/*
 * Shows media items with a thumbnail, duration and size, and in selection mode marks each item
 * with a checkbox and a foreground overlay. The two overlay drawables are loaded lazily on the
 * first selection-mode bind and are then reused by every row.
 */
package app.adapters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chord.view.DurationLabeler;
import app.core.MathUtils;
import app.support.ResourceCache;
import app.support.ResourceDrawables;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;

public final class ThumbnailAdapter extends SelectableAdapter {

    /**
     * Given alpha 80 out of 255 when loaded, so the thumbnail stays visible under it when an item
     * is checked.
     */
    public Drawable selectedOverlay;
    public Drawable plainOverlay;

    public ThumbnailAdapter(androidx.recyclerview.widget.DiffUtil.ItemCallback callback) {
        super(callback);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        ThumbnailHolder vh = (ThumbnailHolder) holder;
        MediaItem item = (MediaItem) getItem(position);
        DurationLabeler.instance.showDuration(vh.titleText, item);
        vh.sizeText.setText(Formatter.formatFileSize(vh.sizeText.getContext(), item.getSize()));
        MathUtils.loadThumbnail(item.getPath(), vh.thumbnail);
        if (selectionMode) {
            // Both overlays are loaded together, so checking one for null covers both.
            if (selectedOverlay == null) {
                Resources res = vh.thumbnail.getResources();
                Object lock = ResourceCache.lock;
                selectedOverlay = ResourceDrawables.getDrawable(res, 2131231295, null);
                selectedOverlay.setAlpha(80);
                plainOverlay = ResourceDrawables.getDrawable(res, 2131231294, null);
            }
            // Each bind sets both the check state and the overlay, so a recycled holder never
            // keeps the previous item's look.
            if (isChecked(item)) {
                vh.checkBox.setChecked(true);
                vh.thumbnail.setForeground(selectedOverlay);
            } else {
                vh.checkBox.setChecked(false);
                vh.thumbnail.setForeground(plainOverlay);
            }
            bindClickListener(vh.checkBox, vh);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(2131558560, parent, false);
        // Read once: holders made while selection is off keep the checkbox invisible and
        // unclickable even if selection mode is turned on later.
        boolean selectionMode = this.selectionMode;
        ThumbnailHolder holder = new ThumbnailHolder(v);
        holder.thumbnail = v.findViewById(2131362280);
        holder.titleText = v.findViewById(2131362753);
        holder.sizeText = v.findViewById(2131362779);
        holder.checkBox = v.findViewById(2131362019);
        if (!selectionMode) {
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.checkBox.setClickable(false);
        }
        return holder;
    }
}
