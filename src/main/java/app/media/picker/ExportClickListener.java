/*
 * Click handler shared by the export screen's buttons, where kind 0 acts as back navigation and
 * any other kind requests the notification permission.
 */
package app.media.picker;

import android.view.View;

import androidx.activity.ComponentActivity;

public final class ExportClickListener implements View.OnClickListener {
    public final int kind;
    public final ExportFragment owner;

    public ExportClickListener(ExportFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ComponentActivity activity = owner.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                return;
            default:
                // The answer to this request arrives in the fragment's ExportObserver of kind 1.
                owner.notificationLauncher.launch(new String[]{"android.permission.POST_NOTIFICATIONS"});
                return;
        }
    }
}
