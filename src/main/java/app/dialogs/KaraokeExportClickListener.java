/*
 * Handles two buttons of a dialog kept in a BillingClientWrapper: kind 0 logs an FXExport event
 * for the karaoke activity and closes the dialog, any other kind closes the dialog and then runs
 * the wrapper's supplier. The activity, dialog and supplier fields are cast to KaraokeActivity,
 * AppDialog and KaraokeSupplier, so they must hold those types or the click throws
 * ClassCastException.
 */
package app.dialogs;

import android.view.View;

import dialog.AppDialog;
import helper.ActivityHelper;
import app.listeners.BillingClientWrapper;
import app.ui.listener.KaraokeSupplier;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity;

public final class KaraokeExportClickListener implements View.OnClickListener {

    public final BillingClientWrapper billing;
    public final int kind;

    public KaraokeExportClickListener(BillingClientWrapper billing, int kind) {
        this.kind = kind;
        this.billing = billing;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                BillingClientWrapper karaokeExportDialog = this.billing;
                ActivityHelper.logEvent((KaraokeActivity) karaokeExportDialog.activity, "FXExport");
                AppDialog appDialog = (AppDialog) karaokeExportDialog.dialog;
                // The isShowing check skips dismiss when the dialog is already closed.
                if (appDialog.isShowing()) {
                    appDialog.dismiss();
                }
                return;
            default:
                BillingClientWrapper karaokeExportDialog2 = this.billing;
                AppDialog appDialog2 = (AppDialog) karaokeExportDialog2.dialog;
                if (appDialog2.isShowing()) {
                    appDialog2.dismiss();
                }
                ((KaraokeSupplier) karaokeExportDialog2.supplier).invoke();
        }
    }
}
