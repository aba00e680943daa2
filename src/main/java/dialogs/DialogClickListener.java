package dialogs;

import android.content.DialogInterface;

/**
 * A button of the recorder settings dialog: kind 0 cancel, 1 OK (saves and reports the settings).
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final RecordingSettingsDialog settings;
    public final int kind;

    public DialogClickListener(RecordingSettingsDialog settings, int kind) {
        this.settings = settings;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            settings.apply();
        }
        dialog.dismiss();
    }
}
