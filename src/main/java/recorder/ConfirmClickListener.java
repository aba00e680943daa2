/*
 * Dialog button handler whose action is chosen by mode: it dismisses the dialog, clears the shared
 * task holder, reports a missing audio permission, or shows a toast.
 */
package recorder;

import android.content.DialogInterface;

import androidx.lifecycle.MutableLiveData;

import app.media2.AppInfo;
import app.media2.Globals;
import app.media2.PermissionChecker;
import app.task2.TaskHolder;
import util.TimeFormat;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public ConfirmClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                TaskHolder.instance.clear();
                break;
            case 2:
                PermissionChecker instance2=Globals.instance;
                // Modes 2 and 4 do the same thing: if audio is not granted, false is posted to the
                // checker's state. postValue delivers it on the main thread.
                if(!instance2.audioGranted) {
                    ((MutableLiveData) instance2.state).postValue(false);
                }
                break;
            case 3:
                onClick4(dialog);
                break;
            case 4:
                PermissionChecker instance=Globals.instance;
                if(!instance.audioGranted) {
                    ((MutableLiveData) instance.state).postValue(false);
                }
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

    private void onClick4(DialogInterface alert){
        // The dialog argument is unused; the toast uses the application context held by AppInfo.
        TimeFormat.showToast(AppInfo.instance.getContext(), 2131886349);
    }
}
