package app.media.picker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

/**
 * Subclasses set viewModel in initViewModel. This base adds it as a lifecycle observer and calls
 * observeViewModel once views exist.
 */
public abstract class ViewModelFragment<VM extends BaseViewModel> extends Fragment {
    public BaseViewModel viewModel;

    /**
     * When detached, this falls back to App.sharedInstance so view model factories still get an
     * Application.
     */
    public final Application getApplication() {
        Activity activity = getActivity();
        if (activity == null) {
            return App.sharedInstance;
        }
        return activity.getApplication();
    }

    public abstract int getLayoutId();

    public abstract void initViews(View view, Bundle bundle);

    public void initViewModel() {
        createViewModel();
    }

    /**
     * The other name subclasses give their view-model setup; initViewModel calls it.
     */
    public void createViewModel() {
    }

    public abstract void observeViewModel();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViewModel();
        if (this.viewModel != null) {
            getLifecycle().addObserver(this.viewModel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        initViews(inflate, bundle);
        // If onCreate left the view model null, creation is retried here, before observeViewModel
        // needs it. The observer is added again for a view made after onDestroyView removed it.
        if (this.viewModel == null) {
            initViewModel();
        }
        if (this.viewModel != null) {
            getLifecycle().addObserver(this.viewModel);
        }
        // This must follow initViews, because subclasses use views found there.
        observeViewModel();
        return inflate;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The observer is removed when the view goes; onCreateView adds it back for a new view.
        if (this.viewModel != null) {
            getLifecycle().removeObserver(this.viewModel);
        }
    }
}
