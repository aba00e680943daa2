package app.media.picker;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.L_2;
import androidx.lifecycle.F_2;
import androidx.lifecycle.H_2;
import androidx.lifecycle.I_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.g0_2;

import app.adapters.DiffCallback;
import app.adapters.SelectableAdapter;
import app.adapters.ThumbnailAdapter;
import app.media2.Globals;
import app.media2.PermissionChecker;
import callbacks.ActivityResultHandler;
import compat.RuntimePermissions;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.LocalVideoVM;

/**
 * Video grid that needs the video permission before listing media.
 */
public class LocalVideoFragment extends LocalMediaFragment<LocalVideoVM> {
    public View permissionView;
    /**
     * Both launchers are registered at construction, as AndroidX requires.
     */
    public final androidx.activity.result.d_2 permissionLauncher = registerForActivityResult(new L_2(2), new PermissionObserver(this));
    public final androidx.activity.result.d_2 settingsLauncher = registerForActivityResult(new L_2(4), new ActivityResultHandler(12));

    private void requestPermissions() {
        // If the launcher throws, the framework request with code 1 is tried. The original
        // exception is logged either way.
        try {
            permissionLauncher.a(PermissionChecker.videoPermissions());
        } catch (Exception exception) {
            if (getActivity() != null) {
                try {
                    RuntimePermissions.requestPermissions(getActivity(), PermissionChecker.videoPermissions(), 1);
                } catch (Exception permission_error) {
                    permission_error.printStackTrace();
                }
            }
            exception.printStackTrace();
        }
        getActivity();
        getString(2131886517, getString(2131886121));
    }

    public static void requestPermissionsFor(LocalVideoFragment fragment) {
        fragment.requestPermissions();
    }

    @Override
    public final void initViews(View view, Bundle bundle) {
        super.initViews(view, bundle);
        // Observed on the view lifecycle, so the prompt tracks the grant state only while the view
        // exists.
        androidx.lifecycle.w_2 perm_live = (androidx.lifecycle.w_2) Globals.instance.videoLiveData;
        perm_live.e(getViewLifecycleOwner(), new PermissionObserver(this));
    }

    @Override
    public final void createViewModel() {
        Application application = getApplication();
        F_2 factory = new F_2(application);
        I_2 store = this.getViewModelStore();
        this.viewModel = (BaseViewModel) new H_2(store, factory).a(LocalVideoVM.class);
    }

    @Override
    public final SelectableAdapter createAdapter() {
        return new ThumbnailAdapter(new DiffCallback(4));
    }

    @Override
    public final g0_2 createLayoutManager() {
        recyclerView.getContext();
        // Three columns.
        return new GridLayoutManager(3);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request-code-1 result re-reads the video permission state.
        if (requestCode == 1) {
            Globals.instance.refreshVideoPermission();
        }
    }
}
