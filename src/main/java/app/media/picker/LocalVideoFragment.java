/*
 * Video version of the local media list, showing thumbnails in a three-column grid and handling
 * the video permissions. It observes the shared video permission LiveData through
 * PermissionObserver, which shows or hides a permission view. It requests permissions through a
 * launcher and falls back to a direct request. A denied result handled by PermissionObserver may
 * open the settings screen through settingsLauncher.
 */
package app.media.picker;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.DiffCallback;
import app.adapters.SelectableAdapter;
import app.adapters.ThumbnailAdapter;
import app.media2.Globals;
import app.media2.PermissionChecker;
import callbacks.ActivityResultHandler;
import permcompat.PermissionRequests;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.LocalVideoVM;

public class LocalVideoFragment extends LocalMediaFragment<LocalVideoVM> {
    public View permissionView;
    /**
     * Registered at field initialization because the Activity Result API requires registration
     * before the fragment is created.
     */
    public final androidx.activity.result.ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PermissionObserver(this));
    public final androidx.activity.result.ActivityResultLauncher settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (androidx.activity.result.ActivityResultCallback) new ActivityResultHandler(12));

    private void requestPermissions() {
        // If the launcher throws, the request falls back to PermissionRequests with request code
        // 1, and the launcher's exception is printed after the fallback is tried.
        try {
            permissionLauncher.launch(PermissionChecker.videoPermissions());
        } catch (Exception exception) {
            if (getActivity() != null) {
                try {
                    PermissionRequests.requestPermissions(getActivity(), PermissionChecker.videoPermissions(), 1);
                } catch (Exception permission_error) {
                    permission_error.printStackTrace();
                }
            }
            exception.printStackTrace();
        }
        getActivity();
        getString(2131886517, getString(2131886121));
    }

    /**
     * Static entry point so that code outside the class can trigger the private request.
     */
    public static void requestPermissionsFor(LocalVideoFragment fragment) {
        fragment.requestPermissions();
    }

    @Override
    public final void initViews(View view, Bundle bundle) {
        super.initViews(view, bundle);
        // Observed with the view lifecycle owner, so each new view gets its own subscription and
        // the old one goes away with the old view.
        androidx.lifecycle.MutableLiveData perm_live = (androidx.lifecycle.MutableLiveData) Globals.instance.videoLiveData;
        perm_live.observe(getViewLifecycleOwner(), new PermissionObserver(this));
    }

    @Override
    public final void createViewModel() {
        Application application = getApplication();
        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(application);
        ViewModelStore store = this.getViewModelStore();
        this.viewModel = (BaseViewModel) new ViewModelProvider(store, factory).get(LocalVideoVM.class);
    }

    @Override
    public final SelectableAdapter createAdapter() {
        return new ThumbnailAdapter(new DiffCallback(4));
    }

    @Override
    public final RecyclerView.LayoutManager createLayoutManager() {
        recyclerView.getContext();
        return new GridLayoutManager(getContext(), 3);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code the fallback request uses; such a result makes Globals read
        // the video permission again.
        if (requestCode == 1) {
            Globals.instance.refreshVideoPermission();
        }
    }
}
