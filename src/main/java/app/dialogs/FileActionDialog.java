package app.dialogs;

import android.app.Activity;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.listener.ActionClickListener;
import dialog.ActivityDialogBuilder;
import dialog.AppDialog;
import helper.ActivityHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

/**
 * Two file dialogs, chosen by kind: 0 the "more" sheet, which sends the file on to another tool;
 * 1 a name input, used for renaming. dialog holds the sheet (kind 0) or the input field (kind 1).
 */
public final class FileActionDialog extends ActivityHelper {
    /** Receives the text confirmed in the name input. */
    public interface InputListener {
        void onInput(String text);
    }

    // The tools offered for a file: tool id and its title (as in the tools tab).
    private static final int[][] TOOLS = {
            {1, 2131886596}, {3, 2131886186}, {4, 2131886176}, {2, 2131886593}, {5, 2131886585},
    };

    public final int kind;
    public Object dialog;

    public FileActionDialog(int kind) {
        this.kind = kind;
    }

    @Override
    public String getDialogTitle() {
        return "FileActionDialog";
    }

    /** A sheet of tools; a tap opens the tool with this file (ActionClickListener kind 3). */
    public void showMoreMenu(Activity activity, SourceItem item) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        for (int[] tool : TOOLS) {
            TextView row = new TextView(activity);
            row.setText(tool[1]);
            row.setPadding(pad, pad, pad, pad);
            row.setTag(tool[0]);
            row.setOnClickListener(new ActionClickListener(this, 3, activity, item));
            list.addView(row);
        }
        AppDialog sheet = new ActivityDialogBuilder(activity).setView(list).create();
        sheet.setOnShowListener(new DialogShowListener(this, 2));
        this.dialog = sheet;
        sheet.show();
    }

    /** A name input filled with name; OK hands a non-empty, changed text to the listener. */
    public void showInputDialog(Activity activity, final String name, final InputListener listener) {
        if (activity == null) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(name);
        input.addOnAttachStateChangeListener(new ViewAttachListener(this));
        this.dialog = input;
        AppDialog box = new ActivityDialogBuilder(activity)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    String text = input.getText().toString().trim();
                    if (!text.isEmpty() && !text.equals(name) && !text.contains("/") && listener != null) {
                        listener.onInput(text);
                    }
                })
                .create();
        box.setOnShowListener(new DialogShowListener(this, 2));
        box.show();
    }

    public void showRenameDialog(Activity activity, String name, InputListener listener) {
        showInputDialog(activity, name, listener);
    }

    /** The whole name is selected, so typing replaces it. */
    @Override
    public void onDialogShown() {
        if (dialog instanceof EditText) {
            ((EditText) dialog).selectAll();
        }
    }
}
