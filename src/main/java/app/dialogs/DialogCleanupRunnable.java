/*
 * Runs one of two deferred actions on a BottomSheetBase: mode 0 calls the sheet's confirm callback
 * if one is set, and any other mode clears the window's decor background.
 */
package app.dialogs;

public final class DialogCleanupRunnable implements Runnable {

    public final int mode;
    public final BottomSheetBase dialog;

    public DialogCleanupRunnable(BottomSheetBase dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                VolumeCallback callback = dialog.callback;
                if (callback != null) {
                    callback.onConfirmed();
                }
                return;
            default:
                dialog.getWindow().getDecorView().setBackground(null);
        }
    }
}
