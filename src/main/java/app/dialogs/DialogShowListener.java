/*
 * Routes a dialog's show event to onDialogShown on the helper it was built with, kind choosing the
 * helper's class: 0 AudioFadeDialog, 1 MediaGroupDialog, 2 FileActionDialog, 3 TimePickerDialog, 4
 * VolumeDialog, any other ChooserDialog. The kind must match target's real class, or the cast
 * throws ClassCastException.
 */
package app.dialogs;

import android.content.DialogInterface;

import chooser.ChooserDialog;
import helper.ActivityHelper;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final int kind;
    public final ActivityHelper target;

    public DialogShowListener(ActivityHelper target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                ((AudioFadeDialog) target).onDialogShown();
                return;
            case 1:
                ((MediaGroupDialog) target).onDialogShown();
                return;
            case 2:
                ((FileActionDialog) target).onDialogShown();
                return;
            case 3:
                ((TimePickerDialog) target).onDialogShown();
                return;
            case 4:
                ((VolumeDialog) target).onDialogShown();
                return;
            default:
                ((ChooserDialog) target).onDialogShown();
        }
    }
}
