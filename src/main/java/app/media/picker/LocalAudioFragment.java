package app.media.picker;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.F_2;
import androidx.lifecycle.H_2;
import androidx.lifecycle.I_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.g0_2;

import java.util.concurrent.atomic.AtomicBoolean;

import app.adapters.DiffCallback;
import app.adapters.ListItemCallback;
import app.adapters.MixedAdapter;
import app.adapters.SelectableAdapter;
import app.dispatch.SwitchRunnable;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.LocalAudioVM;

/**
 * Audio list with paged loading guarded by loadingFlag.
 */
public class LocalAudioFragment extends LocalMediaFragment<LocalAudioVM> implements ListItemCallback {
    public AtomicBoolean loadingFlag;

    /**
     * loadingFlag is created in onAttachActivity, so this must not run before it.
     */
    @Override
    public final void onLoadMore() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The flag is set before the post so repeated scroll callbacks queue only one load.
            if (!this.loadingFlag.get()) {
                this.loadingFlag.set(true);
                this.recyclerView.post(new SwitchRunnable(23, this, activity));
                // The callback is dropped so the adapter stops asking for more items until it is
                // set again.
                this.adapter.pendingCallback = null;
            }
        }
    }

    @Override
    public final void createViewModel() {
        Application application = getApplication();
        F_2 factory = new F_2(application);
        I_2 store = this.getViewModelStore();
        this.viewModel = (BaseViewModel) new H_2(store, factory).a(LocalAudioVM.class);
    }

    @Override
    public final SelectableAdapter createAdapter() {
        DiffCallback stock_wrapper = new DiffCallback(3);
        return new MixedAdapter(stock_wrapper, 0);
    }

    @Override
    public final g0_2 createLayoutManager() {
        this.recyclerView.getContext();
        return new LinearLayoutManager();
    }

    @Override
    public final void onAttachActivity(FragmentActivity fragment_activity) {
        super.onAttachActivity(fragment_activity);
        AtomicBoolean atomic_boolean = new AtomicBoolean(false);
        this.loadingFlag = atomic_boolean;
        // Only select mode registers this fragment for load-more callbacks.
        if (viewModel2.selectMode) {
            adapter.pendingCallback = this;
        }
    }
}
