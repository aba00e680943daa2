/*
 * Handles OK buttons of the karaoke screen's dialogs, and caseIndex picks the action: closing the
 * screen, clearing lyrics input, dismissing the progress dialog, discarding the current take,
 * opening the app details screen, or cancelling an export. The discard case returns the screen to
 * its starting state and then begins a new recording attempt.
 */
package app.ui.listener

import android.content.DialogInterface
import app.chord.view.PermissionHelper
import app.download2.FileUtils
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.KaraokeVM

/**
 * Dialog button handlers of [KaraokeActivity]; [caseIndex] selects the action.
 */
class KaraokeDialogClickListener(
    val activity: KaraokeActivity,
    val caseIndex: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (caseIndex) {
            0 -> {
                activity.finish()
            }
            1 -> {
                (activity.viewModel as KaraokeVM).lyricsInput.update(emptyList())
            }
            2 -> {
                activity.dismissProgressDialog()
            }
            3 -> {
                activity.run {
                    // An active recorder is cancelled rather than stopped, the player is flagged
                    // to restart, and the mix recorder is switched off.
                    if (audioRecorder.isRecording) {
                        audioRecorder.cancel()
                        player.needsRestart = true
                        mixRecorder.setActive(false)
                    }
                    // A pending export is cancelled so it cannot finish with material from the
                    // discarded take.
                    if (pendingExport != null) cancelExport()

                    recordPending = false
                    cancelSeekOnStop = null
                    // Each temp file delete is wrapped on its own, so one failure does not stop
                    // the rest from being removed. The list is cleared either way.
                    tempFiles.forEach { runCatching { FileUtils.delete(it) } }
                    tempFiles.clear()
                    recordedSegments.clear()
                    recordingFile = null
                    recordingStartMs = 0L
                    cancelPitchTracking()

                    // Clear the scoring view's pitch history and redraw it empty.
                    val scoringView = pitchView
                    scoringView.resetScoring()

                    // Playback is stopped and rewound to 0 before the buttons are refreshed. A
                    // fresh take then starts through the mic permission check.
                    updatePlayback(false, null)
                    player.seek(0L)

                    updateRecordButtons()
                    checkMicPermissionAndRecord()
                }
            }
            4 -> {
                activity.run {
                    runCatching {
                        // Any exception thrown while launching the details intent is swallowed.
                        audioPickLauncher.launch(PermissionHelper.appDetailsIntent(this))
                    }
                }
            }
            else -> {
                activity.cancelExport()
            }
        }
    }
}
