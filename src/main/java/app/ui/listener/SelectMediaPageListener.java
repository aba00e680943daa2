/*
 * Reacts to page changes in the media picker's tab pager. While the view model is in splitting
 * mode, the placeholder layout is shown only on pages whose fragment is a MediaListFragment.
 */
package app.ui.listener;

import java.util.ArrayList;

import app.adapters.FragmentTab;
import app.media.picker.MediaListFragment;
import pager.PageChangeListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectMediaActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SelectMediaVM;

public final class SelectMediaPageListener extends PageChangeListener {
    public final SelectMediaActivity activity;
    public final ArrayList tabItems;

    public SelectMediaPageListener(SelectMediaActivity act, ArrayList list) {
        this.activity = act;
        this.tabItems = list;
    }

    @Override
    public final void onPageSelected(int position) {
        SelectMediaActivity act = this.activity;
        if (((SelectMediaVM) act.viewModel).splitting) {
            // 0 and 8 are View.VISIBLE and View.GONE. Outside splitting mode the placeholder keeps
            // its current visibility.
            if (((FragmentTab) this.tabItems.get(position)).fragment instanceof MediaListFragment) {
                act.placeholderLayout.setVisibility(0);
            } else {
                act.placeholderLayout.setVisibility(8);
            }
        }
    }
}
