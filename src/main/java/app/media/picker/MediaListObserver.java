/*
 * One helper that serves a MediaListFragment in three roles. As an adapter filter, it accepts
 * items already found in the shared SelectMediaVM. As a search close listener, it clears the
 * query. As a LiveData observer, it rebinds every row on any change.
 */
package app.media.picker;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;

import java.util.List;

import app.adapters.SelectableAdapter;
import app.adapters.SourceFilter;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SelectMediaVM;

public final class MediaListObserver implements Observer, SearchView.OnCloseListener, SourceFilter {
    public final MediaListFragment fragment;

    public MediaListObserver(MediaListFragment mediaListFragment) {
        this.fragment = mediaListFragment;
    }

    @Override
    public boolean accept(SourceItem sourceItem) {
        SelectMediaVM selectMediaVM = this.fragment.viewModel2;
        // When no shared view model exists yet, no item is accepted.
        return selectMediaVM != null && selectMediaVM.findExisting(sourceItem) != null;
    }

    /**
     * Closing the search view drops the query, so the whole list shows again.
     */
    @Override
    public boolean onClose() {
        this.fragment.onQueryChanged("");
        // Returning false lets the search view carry out its default close behaviour.
        return false;
    }

    @Override
    public void onChanged(Object obj) {
        List list = (List) obj;
        SelectableAdapter selectableAdapter = this.fragment.adapter;
        // The range runs over the adapter's current count, so an empty adapter gives a zero-length
        // range.
        selectableAdapter.notifyItemRangeChanged(0, selectableAdapter.getItemCount());
    }
}
