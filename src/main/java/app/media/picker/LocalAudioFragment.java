/*
 * Audio version of the local media list: it uses the audio view model and a single-column list
 * backed by MixedAdapter, and adds paging. In splitting mode the adapter gets this fragment as its
 * pending callback. onLoadMore then posts one load onto the RecyclerView and detaches that
 * callback.
 */
package app.media.picker;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.atomic.AtomicBoolean;

import app.adapters.DiffCallback;
import app.adapters.ListItemCallback;
import app.adapters.MixedAdapter;
import app.adapters.SelectableAdapter;
import app.dispatch.SwitchRunnable;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.LocalAudioVM;

public class LocalAudioFragment extends LocalMediaFragment<LocalAudioVM> implements ListItemCallback {
    /**
     * Prevents a second load from being posted. It is created fresh as false in onAttachActivity,
     * so onLoadMore depends on that having run.
     */
    public AtomicBoolean loadingFlag;

    @Override
    public final void onLoadMore() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Clearing pendingCallback after posting also stops the adapter from calling
            // onLoadMore again, in addition to the flag.
            if (!this.loadingFlag.get()) {
                this.loadingFlag.set(true);
                this.recyclerView.post(new SwitchRunnable(23, this, activity));
                this.adapter.pendingCallback = null;
            }
        }
    }

    @Override
    public final void createViewModel() {
        Application application = getApplication();
        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(application);
        ViewModelStore store = this.getViewModelStore();
        this.viewModel = (BaseViewModel) new ViewModelProvider(store, factory).get(LocalAudioVM.class);
    }

    @Override
    public final SelectableAdapter createAdapter() {
        DiffCallback stock_wrapper = new DiffCallback(3);
        return new MixedAdapter(stock_wrapper, 0);
    }

    @Override
    public final RecyclerView.LayoutManager createLayoutManager() {
        this.recyclerView.getContext();
        return new LinearLayoutManager(getContext());
    }

    @Override
    public final void onAttachActivity(FragmentActivity fragment_activity) {
        super.onAttachActivity(fragment_activity);
        AtomicBoolean atomic_boolean = new AtomicBoolean(false);
        this.loadingFlag = atomic_boolean;
        // The adapter gets a callback only in splitting mode, so paging never triggers otherwise.
        if (viewModel2.splitting) {
            adapter.pendingCallback = this;
        }
    }
}
