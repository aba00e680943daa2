/*
 * Keeps the preview activity's controls in step with playback lifecycle callbacks. onStart
 * switches the play button and the optional volume and range icons to the pause image, and onPause
 * switches them back to play. onResume reveals the bottom bar and reset views and can show a
 * one-time buffering notice.
 */
package app.ui.listener;

import android.content.SharedPreferences;
import android.view.View;

import audio.util.AppUtils;
import dialog.ActivityDialogBuilder;
import media.player.PlaybackLifecycle;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SpleeterPreviewActivity;

public final class PlayerStateListener implements PlaybackLifecycle {
    public final SpleeterPreviewActivity activity;

    public PlayerStateListener(final SpleeterPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume() {
        final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
        // All UI work is skipped once the activity is finishing or destroyed, since a callback may
        // still arrive while it is closing.
        if (!spleeterPreviewActivity.isFinishing() && !spleeterPreviewActivity.isDestroyed()) {
            spleeterPreviewActivity.bottomBarView.setVisibility(View.VISIBLE);
            // The volume and range views and icons are null-checked in each callback, while the
            // bottom bar, done view and play button are used directly.
            if (spleeterPreviewActivity.volumeResetView != null) {
                spleeterPreviewActivity.volumeResetView.setVisibility(View.VISIBLE);
            }
            if (spleeterPreviewActivity.rangeResetView != null) {
                spleeterPreviewActivity.rangeResetView.setVisibility(View.VISIBLE);
            }
            // The notice only applies while the done view is GONE, the state
            // PreviewListener.hideControls sets.
            if (spleeterPreviewActivity.doneView.getVisibility() == View.GONE) {
                final SharedPreferences mPrefs = AppUtils.getPrefs();
                // Missing preferences count as a first run; the flag is cleared before the dialog
                // is shown, so later resumes skip the notice.
                final boolean b = mPrefs == null || mPrefs.getBoolean("k_first_buffer", true);
                if (b) {
                    AppUtils.saveBoolean("k_first_buffer", false);
                    final ActivityDialogBuilder activityDialogBuilder = new ActivityDialogBuilder(spleeterPreviewActivity);
                    activityDialogBuilder.setTitle(R.string.wait_buffer);
                    activityDialogBuilder.setMessage(R.string.first_buffer_hint);
                    activityDialogBuilder.setPositiveButton(R.string.dialog_btn_ok, null).show();
                }
            }
        }
    }

    @Override
    public void onPause() {
        final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
        spleeterPreviewActivity.playButton.setImageResource(R.drawable.av_play);
        if (spleeterPreviewActivity.volumeIcon != null) {
            spleeterPreviewActivity.volumeIcon.setImageResource(R.drawable.av_play);
        }
        if (spleeterPreviewActivity.rangeIcon != null) {
            spleeterPreviewActivity.rangeIcon.setImageResource(R.drawable.av_play);
        }
    }

    @Override
    public void onStart() {
        final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
        spleeterPreviewActivity.playButton.setImageResource(R.drawable.av_pause);
        if (spleeterPreviewActivity.volumeIcon != null) {
            spleeterPreviewActivity.volumeIcon.setImageResource(R.drawable.av_pause);
        }
        if (spleeterPreviewActivity.rangeIcon != null) {
            spleeterPreviewActivity.rangeIcon.setImageResource(R.drawable.av_pause);
        }
    }
}
