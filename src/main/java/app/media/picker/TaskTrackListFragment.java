/*
 * Searchable list of the user's tasks and tracks, backed by a MyTaskAndTracksVM from this
 * fragment's own store. It shows rows through a MixedAdapter in a linear layout. It observes the
 * view model's task data after the base class has set up the shared view model and the adapter.
 * Search text is posted to the main thread for the view model to filter.
 */
package app.media.picker;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MixedAdapter;
import app.adapters.DiffCallback;
import app.adapters.SelectableAdapter;
import app.download2.AppExecutors;
import app.subtitle.cea608.CallbackAdapter;
import app.ui.runnables.ViewDispatchTask;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyTaskAndTracksVM;

public class TaskTrackListFragment extends MediaListFragment<TaskTrack, MyTaskAndTracksVM> {
    @Override
    public final void observeViewModel() {
        super.observeViewModel();
        // Observation is skipped when the base class found no activity, because then no adapter or
        // shared view model was set up.
        if (this.viewModel2 != null) {
            ((MyTaskAndTracksVM) this.viewModel).taskData.observe(getViewLifecycleOwner(), new CallbackAdapter(this, 4));
        }
    }

    @Override
    public final void initViewModel() {
        this.viewModel = (MyTaskAndTracksVM) new ViewModelProvider(getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(MyTaskAndTracksVM.class);
    }

    @Override
    public final SelectableAdapter createAdapter() {
        return new MixedAdapter(new DiffCallback(7), 1);
    }

    @Override
    public final RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public final int getMenuResId() {
        return R.menu.menu_search_files;
    }

    @Override
    public final void onQueryChanged(String str) {
        MyTaskAndTracksVM myTaskAndTracksVM = (MyTaskAndTracksVM) this.viewModel;
        // Queries are dropped until the task list has loaded.
        if (myTaskAndTracksVM.tasks != null) {
            AppExecutors.mainThread.post(new ViewDispatchTask(8, myTaskAndTracksVM, str));
        }
    }
}
