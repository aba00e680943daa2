/*
 * Tools screen that shows the view model's tools list in a two-column grid, with the first item
 * spanning both columns. initViews builds the grid layout. observeViewModel then attaches a
 * MixedListAdapter, submits the list and sets the item listener.
 */
package app.media.picker;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DiffCallback;
import app.adapters.MixedListAdapter;
import app.subtitle.cea608.CallbackAdapter;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ToolsFragmentVM;

public class ToolsFragment extends ViewModelFragment<ToolsFragmentVM> {
    public RecyclerView toolsList;

    @Override
    public final void observeViewModel() {
        // This runs after initViews through ViewModelFragment.onCreateView, so toolsList is
        // already bound.
        MixedListAdapter mixedListAdapter = new MixedListAdapter(new DiffCallback(14), 4);
        this.toolsList.setAdapter(mixedListAdapter);
        mixedListAdapter.submitList(((ToolsFragmentVM) this.viewModel).tools);
        mixedListAdapter.itemListener = new CallbackAdapter(this, 6);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_tools;
    }

    @Override
    public final void initViews(View view, Bundle bundle) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(2131362550);
        this.toolsList = recyclerView;
        getActivity();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Mode 0 makes position 0 two spans wide and every other item one span, which gives a
        // full-width first row.
        gridLayoutManager.setSpanSizeLookup(new ToolsSpanSizeLookup(0));
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public final void initViewModel() {
        this.viewModel = (ToolsFragmentVM) new ViewModelProvider(getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(ToolsFragmentVM.class);
    }
}
