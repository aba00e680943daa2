package dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import audio.util.AppUtils;

/**
 * A button of the notification tip: kind 0 negative, 1 positive. A checked "don't show again"
 * box turns the tip off (pref tip_r_notification), then the tip's listener gets the click.
 */
public final class TipDialogClickListener implements DialogInterface.OnClickListener {
    public final NotificationTipDialog tip;
    public final int kind;

    public TipDialogClickListener(NotificationTipDialog tip, int kind) {
        this.tip = tip;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (tip.checkBox != null && tip.checkBox.isChecked()) {
            SharedPreferences prefs = AppUtils.getPrefs();
            if (prefs != null) {
                prefs.edit().putBoolean("tip_r_notification", false).apply();
            }
        }
        if (tip.tipListener != null) {
            tip.tipListener.onClick(dialog, kind == 1 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        dialog.dismiss();
    }
}
