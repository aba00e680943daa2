/*
 * Shows a dialog offering a rewarded ad, with a reward button, an upgrade button, a close button
 * and a progress bar. Tapping the reward button puts the dialog into its loading state through
 * setLoading and starts loading and showing the ad. Closing dismisses the dialog, and the dismiss
 * listener releases the ad when its placement is not reported loaded.
 */
package app.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adapters.ClickHandler;
import dialog.ActivityDialogBuilder;
import dialog.AppDialog;
import helper.ActivityHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;

public final class IncentiveAdDialog extends ActivityHelper {

    public final BaseActivity activity;
    public final AppDialog dialog;
    public final TextView messageView, statusText;
    public final View rewardButton;
    public final ProgressBar progressBar;
    public boolean waiting;
    public Runnable pendingAction;

    public IncentiveAdDialog(BaseActivity activity) {
        this.activity = activity;
        // Inflated with no parent, since the view is handed to the dialog builder below rather
        // than attached here.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_incentive_ad, null, false);

        this.messageView = dialogView.findViewById(R.id.messageView);
        this.rewardButton = dialogView.findViewById(R.id.premiumButton);
        this.statusText = dialogView.findViewById(R.id.btnSubscribe);
        this.progressBar = dialogView.findViewById(R.id.progressBar);
        rewardButton.setOnClickListener(new IncentiveClickListener(this, 0));
        dialogView.findViewById(R.id.btnUpgrade).setOnClickListener(new ClickHandler(2, this, activity));
        dialogView.findViewById(R.id.btnClose).setOnClickListener(new IncentiveClickListener(this, 1));
        this.dialog = new ActivityDialogBuilder(activity).setView(dialogView).create();
        // Clearing the decor background leaves only the inflated layout's own background visible.
        dialog.getWindow().getDecorView().setBackground(null);
        dialog.setOnDismissListener(new IncentiveDismissListener());
    }

    @Override
    public final String getDialogTitle() {
        return "IncentiveAdDialog";
    }

    /**
     * Loading makes the reward button unclickable, shows the processing text and the progress bar;
     * the other state makes it clickable again, shows the watch prompt and hides the bar.
     */
    public final void setLoading(boolean isLoading) {
        View progressBar = this.progressBar;
        TextView statusText = this.statusText;
        View rewardButton = this.rewardButton;
        if (isLoading) {
            rewardButton.setClickable(false);
            statusText.setText(R.string.processing);
            progressBar.setVisibility(View.VISIBLE);
            return;
        }
        rewardButton.setClickable(true);
        statusText.setText(R.string.watch_to_respond);
        progressBar.setVisibility(View.GONE);
    }
}
