/*
 * Reacts to the video permission for LocalVideoFragment in two roles. As the permission launcher's
 * callback, it checks the grant again and opens settings when the permission is still denied and
 * no rationale is due. As a LiveData observer, it shows or hides a permission view that is
 * inflated on first use.
 */
package app.media.picker;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import app.chord.view.PermissionHelper;
import app.media2.Globals;
import app.media2.PermissionChecker;
import app.player.listener.ViewClickListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public final class PermissionObserver implements androidx.activity.result.ActivityResultCallback, androidx.lifecycle.Observer {
    public final LocalVideoFragment owner;

    public PermissionObserver(LocalVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResult(Object o) {
        Map grants = (Map) o;
        LocalVideoFragment fragment = this.owner;
        PermissionChecker checker = Globals.instance;
        // The result map is ignored; the grant is read again into Globals and videoGranted
        // decides.
        checker.refreshVideoPermission();
        if (!checker.videoGranted) {
            FragmentActivity activity_grant = fragment.getActivity();
            // Settings open only when no rationale is due. The launcher intent is tried first,
            // with the app-details intent through startActivity as the fallback, and failures of
            // both are only printed.
            if (!PermissionHelper.shouldShowRationale(activity_grant, PermissionChecker.videoPermissions())) {
                try {
                    Intent intent = PermissionChecker.getSettingsIntent(activity_grant);
                    fragment.settingsLauncher.launch(intent);
                } catch (Exception intent_ex) {
                    intent_ex.printStackTrace();
                    try {
                        Intent details_intent = PermissionHelper.appDetailsIntent(activity_grant);
                        fragment.startActivity(details_intent);
                    } catch (Exception details_ex) {
                        details_ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onChanged(Object o) {
        Boolean granted = (Boolean) o;
        LocalVideoFragment v_fragment = this.owner;

        // Unboxing means a null value throws a NullPointerException.
        boolean has_permission = granted;
        if (has_permission) {
            View permission_view = v_fragment.permissionView;
            if (permission_view != null) {
                permission_view.setVisibility(View.GONE);
            }
        } else {
            // ViewStub.inflate works only once and replaces the stub in the hierarchy, so the
            // inflated view is cached and the click listener of kind 21 is attached only on that
            // first inflation. With no root view, nothing is inflated or shown.
            if (v_fragment.permissionView == null) {
                View root_view = v_fragment.getView();
                if (root_view != null) {
                    View permission_stub_view = root_view.findViewById(R.id.permission_stub);
                    View inflated_view = ((ViewStub) permission_stub_view).inflate();
                    v_fragment.permissionView = inflated_view;
                }
                View permission_view = v_fragment.permissionView;
                if (permission_view != null) {
                    Object click_listener = new ViewClickListener(v_fragment, 21);
                    permission_view.findViewById(2131362790).setOnClickListener((View.OnClickListener) click_listener);
                }
            }
            View permission_view = v_fragment.permissionView;
            if (permission_view != null) {
                permission_view.setVisibility(View.VISIBLE);
            }
        }
    }
}
