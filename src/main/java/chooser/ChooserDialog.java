/*
 * Builds a single-choice alert over the holder's entries, with the holder's stored index
 * pre-checked and a cancel button. Choosing a row writes its index back into the holder, tells the
 * listener, then dismisses the dialog.
 */
package chooser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.DialogShowListener;
import app.push2.PushHolder;
import helper.ActivityHelper;
import slider.SliderListener;

/**
 * A single-choice list (e.g. the output formats): the holder gives the entries (data) and the
 * checked index; picking an entry tells the listener and closes the list.
 */
public class ChooserDialog extends ActivityHelper implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final PushHolder holder;
    public SliderListener listener;
    public Dialog dialog;

    public ChooserDialog(Activity activity, PushHolder holder, String title) {
        this.activity = activity;
        this.holder = holder;
        // Data that is not a CharSequence array gives an empty list rather than a failed cast.
        CharSequence[] entries = holder.data instanceof CharSequence[] ? (CharSequence[]) holder.data : new CharSequence[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(entries, holder.index, this)
                .setNegativeButton(android.R.string.cancel, null);
        if (title != null) {
            builder.setTitle(title);
        }
        this.dialog = builder.create();
        this.dialog.setOnShowListener(new DialogShowListener(this, 6));
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Negative values are dialog button ids, not rows, so they change nothing.
        if (which < 0) {
            return;
        }
        // The holder keeps the choice, so a list built from it later starts checked on this entry.
        holder.index = which;
        if (listener != null) {
            listener.onFormatSelected(which);
        }
        d.dismiss();
    }

    @Override
    public String getDialogTitle() {
        return "ChooserDialog";
    }
}
