/*
 * Lists the user's audio files with a linear RecyclerView and an AudioAdapter, backed by a
 * MyAudioVM from this fragment's own store. The base class separately fetches the activity-scoped
 * SelectMediaVM into viewModel2 and wires the adapter. Between onStart and onStop the list
 * LiveData is fed from a shared helper owner. Search text is posted to the main thread for the
 * view model to apply.
 */
package app.media.picker;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AudioAdapter;
import app.adapters.SelectableAdapter;
import app.download2.AppExecutors;
import app.media2.AppConstants;
import app.subtitle.cea608.CallbackAdapter;
import app.ui.runnables.ViewDispatchTask;
import observer.ListObserver;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyAudioVM;

public class AudioListFragment extends MediaListFragment<MediaItem, MyAudioVM> {
    public final void observeViewModel() {
        super.observeViewModel();
        // viewModel2 is null when the base class found no activity, and in that case no adapter
        // was set up, so list observation is skipped.
        if (this.viewModel2 != null) {
            ((MyAudioVM) this.viewModel).listData.observe(getViewLifecycleOwner(), new CallbackAdapter(this, 3));
        }
    }

    public final void initViewModel() {
        this.viewModel = (MyAudioVM) new ViewModelProvider(getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(MyAudioVM.class);
    }

    public final SelectableAdapter createAdapter() {
        return new AudioAdapter(true);
    }

    public final RecyclerView.LayoutManager createLayoutManager() {
        getContext();
        return new LinearLayoutManager(getContext());
    }

    public final void onStart() {
        super.onStart();
        MyAudioVM myAudioVM = (MyAudioVM) this.viewModel;
        // The source is added in onStart and removed in onStop, so updates from the shared owner
        // reach the list only while the fragment is started.
        myAudioVM.listData.addSource(AppConstants.helper.owner, new ListObserver(myAudioVM, 11));
    }

    public final void onStop() {
        super.onStop();
        MyAudioVM myAudioVM = (MyAudioVM) this.viewModel;
        myAudioVM.listData.removeSource(AppConstants.helper.owner);
    }

    public final int getMenuResId() {
        return R.menu.menu_search_files;
    }

    public final void onQueryChanged(String str) {
        MyAudioVM myAudioVM = (MyAudioVM) this.viewModel;
        // Filtering waits until the helper reports ready and the view model has loaded its audio
        // files, so earlier queries are dropped.
        if (AppConstants.helper.ready.get() && myAudioVM.audioFiles != null) {
            AppExecutors.mainThread.post(new ViewDispatchTask(6, myAudioVM, str));
        }
    }
}
