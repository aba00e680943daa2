package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The tip shown before recording when notifications are off: a message, an optional "don't show
 * again" check box and two buttons whose clicks go to tipListener (text -1 = default, 0 = none).
 */
public final class NotificationTipDialog {
    public final Activity activity;
    public Dialog dialog;
    public String message;
    public boolean cancelable = true;
    public boolean showCheckBox;
    public AppCompatCheckBox checkBox;
    public int negativeText = -1;
    public int positiveText = -1;
    public DialogInterface.OnClickListener tipListener;

    public NotificationTipDialog(Activity activity) {
        this.activity = activity;
        // Says why: notifications show a recording's progress while the app is in the background.
        this.message = activity.getString(vocal.remover.backing.tracks.acapella.extractor.song.maker.R.string.task_notification_permission_full_message);
    }
}
