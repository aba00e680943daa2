/*
 * Handles taps on the karaoke screen's buttons, and caseIndex picks the button: the audio settings
 * bottom sheet, record toggle, abandon, finish or export, back, the lyrics editor, clearing
 * lyrics, or a retry that dismisses the progress dialog before asking for the microphone.
 * Confirmations are built with ActivityDialogBuilder, and their OK buttons route to
 * KaraokeDialogClickListener. Its case numbers must match the actions here: 3 discards the take
 * and 1 clears lyrics. Most of the work is delegated to methods and fields on the activity, which
 * this listener reads and writes directly.
 */
package app.ui.listener

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import dialog.ActivityDialogBuilder
import app.callbacks.DismissListener
import app.lyrics.LrcEntry
import app.lyrics.LrcWriter
import app.ui.runnables.LyricsLrcLine
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.LyricsEditorActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.CenterSlider
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.KaraokeVM

/**
 * Click handlers of [KaraokeActivity]; [caseIndex] selects the handled button.
 */
class KaraokeClickListener(
    val activity: KaraokeActivity,
    val caseIndex: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (caseIndex) {
            0 -> {
                // The open sheet is kept in activity.bottomSheetDialog, so a second tap while it
                // is showing does nothing instead of stacking another sheet.
                if (activity.bottomSheetDialog?.isShowing == true) return

                val inflater = LayoutInflater.from(activity)
                val sheetView = inflater.inflate(R.layout.dialog_karaoke_sheet, null)
                val swResume = sheetView.findViewById<SwitchMaterial>(R.id.switchResumeOnRoute)
                val sliderLatency = sheetView.findViewById<CenterSlider>(R.id.sliderLatency)
                val sliderOffset = sheetView.findViewById<CenterSlider>(R.id.sliderOffset)
                val sliderRecordGain = sheetView.findViewById<CenterSlider>(R.id.sliderRecordGain)
                val sliderPlayback = sheetView.findViewById<CenterSlider>(R.id.sliderPlayback)
                val tvLatency = sheetView.findViewById<TextView>(R.id.tvLatencyValue)
                val tvOffset = sheetView.findViewById<TextView>(R.id.tvOffsetValue)
                val tvRecordGain = sheetView.findViewById<TextView>(R.id.tvRecordGainValue)
                val tvPlayback = sheetView.findViewById<TextView>(R.id.tvPlaybackValue)
                val hasExternalRoute = activity.audioRouteMonitor.hasExternalOutput()
                // The switch is enabled only when an external output exists. Without one it is
                // disabled, drawn at half opacity and shown unchecked even if the saved preference
                // is on.
                swResume.isEnabled = hasExternalRoute
                swResume.isChecked = activity.resumeOnRoute && hasExternalRoute
                sheetView.findViewById<View>(R.id.switchContainer).alpha = if (hasExternalRoute) 1f else 0.5f
                // Latency and offset use a symmetric -12..12 range in whole steps, and both gains
                // use 0..200. Each slider's range and step are set before its stored value is
                // loaded.
                sliderLatency.valueFrom = -12f
                sliderLatency.valueTo = 12f
                sliderLatency.stepSize = 1f
                sliderLatency.value = activity.recordLatency.toFloat()
                sliderOffset.valueFrom = -12f
                sliderOffset.valueTo = 12f
                sliderOffset.stepSize = 1f
                sliderOffset.value = activity.trackOffset.toFloat()
                sliderRecordGain.valueFrom = 0f
                sliderRecordGain.valueTo = 200f
                sliderRecordGain.stepSize = 1f
                sliderRecordGain.value = activity.recordGain.toFloat()
                sliderPlayback.valueFrom = 0f
                sliderPlayback.valueTo = 200f
                sliderPlayback.stepSize = 1f
                sliderPlayback.value = activity.playbackGain.toFloat()
                // Labels are filled from the current settings so they match the slider positions
                // before any change event arrives.
                tvLatency.text = KaraokeActivity.formatSignedOffset(activity.recordLatency)
                tvOffset.text = KaraokeActivity.formatSignedOffset(activity.trackOffset)
                KaraokeActivity.bindRecordGainText(tvRecordGain, activity)
                KaraokeActivity.bindPlaybackGainText(tvPlayback, activity)
                // Change listeners are attached only after the initial values are assigned, so
                // loading the settings does not fire them. The int given to each
                // SliderChangeListener tells it which setting its slider edits.
                swResume.setOnCheckedChangeListener(CheckedChangeListener(activity, 0))
                // One touch listener instance is shared by all four sliders.
                val touchListener = SliderTouchListener(activity)
                sliderLatency.addOnChangeListener(SliderChangeListener(activity, tvLatency, 0))
                sliderOffset.addOnChangeListener(SliderChangeListener(activity, tvOffset, 1))
                sliderRecordGain.addOnChangeListener(SliderChangeListener(activity, tvRecordGain, 2))
                sliderPlayback.addOnChangeListener(SliderChangeListener(activity, tvPlayback, 3))
                sliderLatency.addOnSliderTouchListener(touchListener)
                sliderOffset.addOnSliderTouchListener(touchListener)
                sliderRecordGain.addOnSliderTouchListener(touchListener)
                sliderPlayback.addOnSliderTouchListener(touchListener)
                // Only latency and offset have reset buttons. Each ResetClickListener receives its
                // slider and label so it can update both.
                sheetView.findViewById<View>(R.id.btnLatencyReset)
                    .setOnClickListener(ResetClickListener(activity, sliderLatency, tvLatency, 0))
                sheetView.findViewById<View>(R.id.btnOffsetReset)
                    .setOnClickListener(ResetClickListener(activity, sliderOffset, tvOffset, 1))
                val soundFxItem = sheetView.findViewById<View>(R.id.itemSoundFx)
                val tvSoundFxHint = sheetView.findViewById<TextView>(R.id.tvSoundFxHint)
                // The hint shows the sound effect controller's title, or OFF when there is no
                // controller. The sound effect listener also receives the record gain slider and
                // label so it can change them.
                val fxPreset = activity.soundFxController?.title ?: "OFF"
                tvSoundFxHint.text = fxPreset
                soundFxItem.setOnClickListener(
                    SoundFxClickListener(activity, tvSoundFxHint, sliderRecordGain, tvRecordGain)
                )
                val dialog = BottomSheetDialog(activity, R.style.Theme_BackingMaster_Transparent)
                dialog.setContentView(sheetView)
                dialog.setOnDismissListener(DismissListener(activity, 1))
                dialog.show()
                // The window background is cleared after show, so the sheet's own layout supplies
                // what is visible.
                dialog.window?.decorView?.background = null
                // The dialog is stored so the guard at the top of this case sees it while it is
                // showing.
                activity.bottomSheetDialog = dialog
            }
            1 -> {
                activity.toggleRecording()
            }
            2 -> {
                // Nothing happens when idle. A running recording is stopped first, so the
                // confirmation never sits over a live take. OK then runs the dialog listener's
                // case 3 reset.
                if (activity.currentState() != KaraokeState.IDLE) {
                    if (activity.currentState() == KaraokeState.RECORDING) {
                        activity.stopRecording()
                        activity.updateRecordButtons()
                    }
                    ActivityDialogBuilder(activity).setTitle(R.string.title_Abandon_Recording)
                        .setMessage(R.string.txt_Abandon_Recording)
                        .setPositiveButton(R.string.ok, KaraokeDialogClickListener(activity, 3))
                        .setNegativeButton(R.string.cancel, null)
                        .show()
                }
            }
            3 -> {
                when (activity.currentState()) {
                    KaraokeState.RECORDING -> {
                        // recordPending blocks a second finish while a stop is already under way.
                        if (!activity.recordPending) {
                            // The recorded length is clamped at zero and must reach 500 ms. For
                            // example, a start of 12000 with position 12300 gives 300 ms, so only
                            // a toast is shown and recording continues.
                            val recordedMs = activity.player.currentPositionMs() - activity.recordingStartMs
                            if (recordedMs.coerceAtLeast(0L) < 500L) {
                                Toast.makeText(
                                    activity, R.string.msg_recording_too_short, Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                // A long enough take clears cancelSeekOnStop and sets
                                // recordPending before stopRecording runs, so the flag is already
                                // set once stopping begins.
                                activity.cancelSeekOnStop = null
                                activity.recordPending = true
                                activity.stopRecording()
                            }
                        }
                    }

                    // In preview the same button exports the finished track. In idle it does
                    // nothing.
                    KaraokeState.PREVIEW -> activity.exportKaraokeTrack()
                    KaraokeState.IDLE -> {}
                }
            }
            4 -> {
                activity.handleBackPress()
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val lines = (activity.viewModel as KaraokeVM).lyricsLines.current() as List<LyricsLrcLine>? ?: emptyList()
                val lrcContent =
                    if (lines.isEmpty()) ""
                    else LrcWriter.write(lines.map { LrcEntry(0L, it.timeMs, it.text) })

                // The LRC text is sent to the editor under the k_data extra and launched through
                // exportLauncher.
                val intent = Intent(activity, LyricsEditorActivity::class.java)
                    .putExtra("k_data", lrcContent)
                activity.exportLauncher.launch(intent)
            }
            6 -> {
                // Clearing lyrics needs confirmation. OK runs the dialog listener's case 1, which
                // empties lyricsInput.
                ActivityDialogBuilder(activity).setTitle(R.string.prompt_clear_lyrics)
                    .setPositiveButton(R.string.action_clear, KaraokeDialogClickListener(activity, 1))
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            else -> {
                // The progress dialog is dismissed before the permission check starts recording.
                activity.dismissProgressDialog()
                activity.checkMicPermissionAndRecord()
            }
        }
    }
}
