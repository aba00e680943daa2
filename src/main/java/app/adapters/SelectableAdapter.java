/*
 * Adds a selection-mode flag and a pluggable filter to the base task adapter. An item counts as
 * checked only when a filter is set and accepts it, so a null filter leaves every item unchecked.
 */
package app.adapters;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

public abstract class SelectableAdapter extends BaseTaskAdapter {

    public SourceFilter filter;
    public boolean selectionMode;

    public SelectableAdapter(androidx.recyclerview.widget.DiffUtil.ItemCallback callback) {
        super(callback);
    }

    public final boolean isChecked(SourceItem item) {
        return filter != null && filter.accept(item);
    }
}
