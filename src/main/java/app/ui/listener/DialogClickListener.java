/*
 * Turns a dialog button click on the preview activity into one of five actions, chosen by the
 * action code fixed at construction; the clicked button index is ignored. Code 0 restores the
 * saved playback window, 1 launches an activity for a result, 2 exports with a permission check, 3
 * opens the feedback page, and any other code reapplies the saved speed.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.Intent;

import app.audioplayer.PlaybackControl;
import app.media2.HelpUrls;
import app.common.DualResult;
import helper.ActivityHelper;
import playback.PlaybackController;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SpleeterPreviewActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SpleeterPreviewActivity activity;

    public DialogClickListener(
            final SpleeterPreviewActivity activity,
            final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
        switch (action) {
        default:
            final float savedRate = spleeterPreviewActivity.savedRate;
            final PlaybackController player = spleeterPreviewActivity.player;
            final PlaybackControl player2 = player.player;
            // Speed changes only when a player exists and the saved rate differs; the current
            // position, made relative to the window start, is then re-posted as a seek.
            if (player2 != null && player.speed != savedRate) {
                player.speed = savedRate;
                player2.setSpeed(savedRate);
                player.postSeek(player.player.getCurrentPosition() - player.windowStart);
            }
            // The label updates even when nothing changed, e.g. a saved rate of 1.5 shows "x1.5".
            final String string2 = "x" + savedRate;
            spleeterPreviewActivity.durationText.setText(string2);
            break;
        case 1:
            spleeterPreviewActivity.getClass();
            final Intent intent = DualResult.buildIntent(spleeterPreviewActivity);
            spleeterPreviewActivity.resultLauncher.launch(intent);
            break;
        case 0:
            // Both flags are false here, while PreviewListener.onRangeChanged passes true and its
            // own flag.
            spleeterPreviewActivity.player.setWindow(spleeterPreviewActivity.savedStart, spleeterPreviewActivity.savedEnd, false, false);
            break;
        case 3:
            ActivityHelper.openFeedbackPage(spleeterPreviewActivity, spleeterPreviewActivity.getString(R.string.dialog_send_feedback), HelpUrls.buildHelpUrl(spleeterPreviewActivity, 2));
            break;
        case 2:
            spleeterPreviewActivity.exportWithPermissionCheck();
            break;
        }
    }
}
