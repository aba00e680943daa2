/*
 * Routes the export screen's callbacks by kind: kinds 0 and 1 receive activity results, and kinds
 * 2 to 4 receive LiveData updates from the shared TaskHolder session and write them into the
 * fragment's text views. The permission path forms a loop: a denied request with no rationale
 * opens the settings screen through storageLauncher, whose result comes back to kind 0, and that
 * kind resumes the session if notifications are now enabled.
 */
package app.media.picker;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import app.chord.view.PermissionHelper;
import app.core.TaskHelper;
import app.media2.Globals;
import app.media2.PermissionChecker;
import app.task2.TaskHolder;
import text.Strings;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ExportFragmentVM;

public final class ExportObserver implements androidx.activity.result.ActivityResultCallback, androidx.lifecycle.Observer {
    public final int kind;
    public final ExportFragment owner;

    public ExportObserver(ExportFragment fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
    }

    @Override
    public void onActivityResult(Object o) {
        switch (this.kind) {
            case 0:
                ExportFragment fragment_export = this.owner;
                // The task is resumed only once notifications are enabled. INVISIBLE, so the banner
                // keeps its space.
                if (TaskHelper.isEnabled(fragment_export.getContext())) {
                    TaskHolder.instance.resume(fragment_export.getContext());
                    View banner = fragment_export.permissionBanner;
                    if (banner != null) {
                        banner.setVisibility(View.INVISIBLE);
                    }
                }
                return;
            default:
                // Kind 1 does not inspect the permission map; TaskHelper.isEnabled decides
                // instead.
                Map map = (Map) o;
                ExportFragment consume_permission_fragment = this.owner;
                if (TaskHelper.isEnabled(consume_permission_fragment.getContext())) {
                    TaskHolder.instance.resume(consume_permission_fragment.getContext());
                    View banner = consume_permission_fragment.permissionBanner;
                    if (banner != null) {
                        banner.setVisibility(View.INVISIBLE);
                    }
                } else if (consume_permission_fragment.getActivity() != null && !consume_permission_fragment.getActivity().isDestroyed()) {
                    PermissionChecker permission_checker = Globals.instance;
                    FragmentActivity activity = consume_permission_fragment.getActivity();
                    String[] notification_permissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
                    permission_checker.getClass();
                    if (!PermissionHelper.shouldShowRationale(activity, notification_permissions)) {
                        Intent intent = TaskHelper.createNotificationSettingsIntent(consume_permission_fragment.getActivity());
                        consume_permission_fragment.storageLauncher.launch(intent);
                    }
                }
                return;
        }
    }

    @Override
    public void onChanged(Object o) {
        switch (this.kind) {
            case 2:
                Integer integer2 = (Integer) o;
                ExportFragment exportFragment = this.owner;
                // Kind 2: only the state value 1 changes the screen, by swapping the duration text
                // and making the cancel view unclickable; other states leave the screen as it is.
                if (integer2.intValue() == 1) {
                    exportFragment.durationText.setText(2131886174);
                    exportFragment.exportButton.setClickable(false);
                }
                return;
            case 3:
                Integer integer3 = (Integer) o;
                ExportFragment fragment_export_2 = this.owner;
                int percent = integer3.intValue();
                ((ExportFragmentVM) fragment_export_2.viewModel).getClass();
                Integer exportState = (Integer) TaskHolder.instance.state.getValue();
                // Kind 3: progress is dropped while the state is unknown or already 1, so a late
                // percentage cannot overwrite the text set by kind 2. For example, 42 gives the
                // fixed text followed by "42%".
                if (exportState == null || exportState.intValue() == 1) {
                    return;
                }
                fragment_export_2.durationText.setText(2131886308);
                fragment_export_2.durationText.append(percent + "%");
                return;
            default:
                Integer integer = (Integer) o;
                ExportFragment export_fragment = this.owner;
                int position = integer.intValue();
                // Default (kind 4): the position is shown one-based, so position 0 starts the
                // builder as "(1/", which Strings.join combines with the task count and ")".
                StringBuilder builder = new StringBuilder("(").append(position + 1).append("/");
                ((ExportFragmentVM) export_fragment.viewModel).getClass();
                String s = Strings.join(TaskHolder.instance.taskCount, ")", builder);
                export_fragment.progressText.setText(s);
                return;
        }
    }
}
