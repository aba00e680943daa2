/*
 * Dialog button handler that dispatches on mode, with object as the receiver and param as its
 * argument, both cast to the types that mode expects. Mode 0 asks for permissions again or opens
 * settings, and mode 1 hides the recorder controls and runs a follow-up action. Mode 2 deletes a
 * media item through the list's view model, and mode 3 hands a task to a background executor. Any
 * other mode does nothing.
 */
package recorder;

import android.content.DialogInterface;
import android.content.Intent;

import app.ui.runnables.ViewDispatchTask;
import app.chord.view.PermissionHelper;
import app.download2.AppExecutors;
import app.media.picker.AudioListFragment2;
import app.media.picker.TaskListFragment;
import app.media2.PermissionChecker;


import com.dorvirix.recorder.VoiceRecorderActivity;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyAudioVM;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyTaskVM;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object object;
    public final int mode;
    public final Object param;

    public DialogClickListener(int mode, Object object, Object param) {
        this.mode = mode;
        this.object = object;
        this.param = param;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Object paramObj = this.param;
        final Object thisObj = this.object;
        switch (mode) {
            case 0:
                onClick1((VoiceRecorderActivity) thisObj, (String[]) paramObj);
                break;
            case 1:
                onClick2((VoiceRecorderActivity) thisObj, dialog, (ActivityRunnable) paramObj);
                break;
            case 2:
                onDelete0((AudioListFragment2) thisObj, (MediaItem) paramObj);
                break;
            case 3:
                onClick3((TaskListFragment) thisObj, (TaskWithTracks) paramObj);
                break;
        }
    }

    private void onClick1(VoiceRecorderActivity that, String[] permissions) {
        // When a rationale should be shown, the system can still display the request, so it is
        // asked again with request code 2020.
        if (PermissionHelper.shouldShowRationale(that, permissions)) {
            // request permission again
            that.permissionHelper.requestPermissions(permissions, 2020);
        } else {
            // the system no longer shows the request dialog, open the settings instead
            try {
                // The settings intent from PermissionChecker is tried first; if starting it
                // throws, the app details screen is tried, and a second failure is only logged.
                that.startActivity(PermissionChecker.getSettingsIntent(that));
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    final Intent settingsIntent = PermissionHelper.appDetailsIntent(that);
                    that.startActivity(settingsIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void onClick2(VoiceRecorderActivity that, DialogInterface dialog, ActivityRunnable action) {
        dialog.dismiss();
        // The flag is set and the controls hidden before the action runs; with a null action the
        // dialog just closes and the controls stay hidden.
        that.ignoreNextResult = true;
        that.hideControls();
        if (action != null) {
            action.run();
        }
    }

    private void onDelete0(AudioListFragment2 fragment, MediaItem item) {
        // The fragment's view model is cast to MyAudioVM, and the item is deleted through it.
        MyAudioVM vm = (MyAudioVM) fragment.viewModel;
        vm.delete(item);
    }

    /**
     * @param item {@link TaskWithTracks}
     */
    private void onClick3(TaskListFragment that, TaskWithTracks item) {
        MyTaskVM vm = ((MyTaskVM) that.viewModel);
        // The work runs on the shared app executor, not on the click thread; ViewDispatchTask mode
        // 9 carries the view model and the task.
        AppExecutors.instance.execute(new ViewDispatchTask(9, vm, item));
    }
}
