/*
 * Runs deferred work for the karaoke screen, with mode choosing the task. Mode 0 updates progress
 * and pitch, mode 1 starts pitch analysis, mode 2 refreshes the record buttons, and any other mode
 * clears the recording state. Every mode except 0 first checks the activity's lifecycle, since the
 * runnable can run after the activity has gone away.
 */
package app.ui.listener;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity;

public final class KaraokeRunnable implements Runnable {

    public final int mode;

    public final KaraokeActivity activity;

    public KaraokeRunnable(KaraokeActivity karaokeActivity, int i) {
        this.mode = i;
        this.activity = karaokeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        KaraokeActivity karaokeActivity = this.activity;
        switch (this.mode) {
            case 0:
                KaraokeActivity.updateProgressAndPitch(karaokeActivity);
                return;
            case 1:
                // Only destruction is checked here, so analysis can still start while the activity
                // is finishing.
                if (karaokeActivity.isDestroyed()) {
                    return;
                }
                karaokeActivity.startPitchAnalysis();
                return;
            case 2:
                if (karaokeActivity.isFinishing() || karaokeActivity.isDestroyed()) {
                    return;
                }
                karaokeActivity.updateRecordButtons();
                return;
            default:
                if (karaokeActivity.isFinishing() || karaokeActivity.isDestroyed()) {
                    return;
                }
                // All recording fields are cleared before pitch tracking stops and the buttons
                // refresh, so the buttons redraw from the reset state.
                karaokeActivity.recordingFile = null;
                karaokeActivity.recordStartMs = 0L;
                karaokeActivity.recordPending = false;
                karaokeActivity.pendingSeekMs = null;
                karaokeActivity.stopPitchTracking();
                karaokeActivity.updateRecordButtons();
                return;
        }
    }
}
