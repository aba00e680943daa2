/*
 * Handles every button on the chord-play screen through one View.OnClickListener, with the action
 * constant choosing the behaviour. It covers back, play, a three-state A-B repeat cycle, a
 * metronome bottom sheet, the follow and edit toggles, and a help page for any other action. The
 * metronome sheet builds a TrackConfig from the activity's fields and wraps it in a
 * BpmSliderController. Every control in the sheet reports to that controller through tagged
 * listeners. The current settings are pushed to the player as soon as the sheet opens, and
 * ChordPlayCallback tag 1 copies results back into the activity.
 */
package app.ui.listener

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import app.callbacks.DismissListener
import app.dialogs.BpmSliderController
import app.dialogs.LabelSliderChangeListener
import app.dialogs.SliderChangeListener
import chordplay.RepeatMode
import app.dialogs.RepeatTouchListener
import app.dialogs.TempoClickListener
import app.dialogs.TempoSliderTouchListener
import app.dialogs.TempoStepAction
import app.dialogs.TrackConfig
import helper.ActivityHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.CenterSlider
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.MySlider

class ChordPlayClickListener(
    private val activity: ChordPlayActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            ACTION_BACK -> activity.finish()

            ACTION_PLAY -> {
                // Play is refused while every track row is disabled.
                if (activity.initViews.none { it.enabled }) {
                    activity.showToast(R.string.msg_select_video)
                    return
                }
                activity.run {
                    // The player is started only when it is not playing. Otherwise this just sets
                    // needsRestart on the player.
                    if (chordPlayer.isNotPlaying()) {
                        chordPlayer.play()
                    } else {
                        chordPlayer.needsRestart = true
                    }
                }
            }

            ACTION_AB -> {
                when (activity.repeatMode) {
                    // The first press stores A at the current seek position and clears any old B.
                    RepeatMode.OFF -> {
                        activity.repeatStart = activity.seekPosition
                        activity.repeatEnd = -1L
                        activity.repeatMode = RepeatMode.A_SELECTED
                        activity.showToast(R.string.a_selected)
                    }
                    RepeatMode.A_SELECTED -> {
                        // B is accepted only if it lies more than 300 from the slider's stored
                        // start. A closer press leaves the mode unchanged and shows no toast.
                        if (abs(activity.seekPosition - activity.seekBar.repeatStart) > 300f) {
                            activity.repeatEnd = activity.seekPosition
                            activity.repeatMode = RepeatMode.AB_ACTIVE
                            activity.showToast(R.string.ab_active)
                        }
                    }
                    // A third press clears both ends and returns to OFF.
                    RepeatMode.AB_ACTIVE -> {
                        activity.repeatStart = -1L
                        activity.repeatEnd = -1L
                        activity.repeatMode = RepeatMode.OFF
                        activity.showToast(R.string.ab_cleared)
                    }
                }
                // Both UI updates run after every press, including the ignored B press.
                activity.updateRepeatUi()
                activity.updateChordUi()
            }

            ACTION_METRONOME -> {
                val player = activity.chordPlayer
                val config = TrackConfig()
                config.enabled = activity.metronomeEnabled
                // An unset or non-positive BPM falls back to 120 for the sheet.
                config.bpm = if (activity.bpm <= 0) 120 else activity.bpm
                config.volume = activity.metronomeVolume
                config.pan = activity.metronomePan
                config.beatMode = activity.metronomeBeatMode
                // The slider is centred on the analysed tempo when one exists, otherwise on 120.
                val centerBpm = if (activity.detectedBpm > 0) activity.detectedBpm else 120
                val controller = BpmSliderController(
                    activity,
                    player,
                    config,
                    centerBpm,
                    activity::onTempoCommitted,
                    ChordPlayCallback(activity, 1)
                )

                // Metronome settings sheet
                val metronomeDialog = BottomSheetDialog(activity, R.style.BottomSheetDialogTheme)
                val content = LayoutInflater.from(activity).inflate(R.layout.dialog_metronome, null)
                metronomeDialog.setContentView(content)
                // The controller's views are assigned after construction, so they are filled in
                // here before the slider is read below.
                controller.bpmSlider = content.findViewById(R.id.bpmSlider)
                controller.bpmText = content.findViewById(R.id.bpmText)
                controller.bpmContainer = content.findViewById(R.id.bpmContainer)
                controller.reset = content.findViewById(R.id.reset)
                val minusButton = content.findViewById<ImageView>(R.id.btnMinus)
                val plusButton = content.findViewById<ImageView>(R.id.btnPlus)
                controller.bpmSlider.setCenterValue(controller.cacheBpm.toFloat())
                // The stored BPM is clamped to the slider's range and written back, so a stored
                // 300 opens the sheet at 240 and config.bpm becomes 240.
                controller.bpmSlider.value = config.bpm.coerceIn(40, 240).toFloat()
                config.bpm = controller.bpmSlider.value.roundToInt()
                controller.updateBpmLabel()
                controller.updateResetState()
                // Each control reports to the controller through a small listener class whose
                // integer tag picks the controller step.
                controller.bpmSlider.addOnChangeListener(SliderChangeListener(controller, 5))
                controller.bpmSlider.addOnSliderTouchListener(TempoSliderTouchListener(controller))
                minusButton.setOnClickListener(TempoClickListener(controller, 1))
                plusButton.setOnClickListener(TempoClickListener(controller, 2))
                // Each step button gets both a click listener and a touch listener built from two
                // TempoStepAction tags.
                minusButton.setOnTouchListener(
                    RepeatTouchListener(TempoStepAction(controller, 0), TempoStepAction(controller, 1))
                )
                plusButton.setOnTouchListener(
                    RepeatTouchListener(TempoStepAction(controller, 2), TempoStepAction(controller, 3))
                )
                controller.reset.setOnClickListener(TempoClickListener(controller, 0))

                val metronomeSwitch = content.findViewById<SwitchMaterial>(R.id.metronomeSwitch)
                val volumeSlider = content.findViewById<MySlider>(R.id.trackSeek)
                val volumeText = content.findViewById<TextView>(R.id.volumeText)
                val panSlider = content.findViewById<CenterSlider>(R.id.panSlider)
                val panText = content.findViewById<TextView>(R.id.panText)
                val beatGroup = content.findViewById<RadioGroup>(R.id.beatGroup)
                metronomeSwitch.isChecked = config.enabled
                metronomeSwitch.setOnCheckedChangeListener(CheckedChangeListener(controller, 1))
                // Volume is stored as 0..100 and pan as -100..100, and each slider is clamped to
                // its range before being set.
                volumeSlider.value = config.volume.toFloat().coerceIn(0f, 100f)
                volumeText.text = "${config.volume}%"
                volumeSlider.addOnChangeListener(LabelSliderChangeListener(controller, volumeText, 0))
                panSlider.setCenterValue(0f)
                panSlider.value = config.pan.toFloat().coerceIn(-100f, 100f)
                panText.text = controller.formatPan(config.pan)
                panSlider.addOnChangeListener(LabelSliderChangeListener(controller, panText, 1))
                // beatMode 0 maps to half, 2 to double, and any other value to normal.
                beatGroup.check(
                    when (config.beatMode) {
                        0 -> R.id.beatHalf
                        2 -> R.id.beatDouble
                        else -> R.id.beatNormal
                    }
                )
                beatGroup.setOnCheckedChangeListener(RadioCheckedListener(controller, 1))

                // Apply the current settings to the player right away
                player.metronomeEnabled = config.enabled
                player.setTempo(config.bpm)
                player.metronomeVolume = max(0f, min(1f, config.volume / 100f))
                player.metronomePan = max(-1f, min(1f, config.pan / 100f))
                // The beat mode sets the click rate: 0.5 for half, 2 for double, 1 otherwise.
                val rate = when (config.beatMode) {
                    0 -> 0.5f
                    2 -> 2f
                    else -> 1f
                }
                player.metronomeRate = if (rate <= 0f) 1f else rate
                // The controller handles the sheet's dismissal through DismissListener tag 6.
                metronomeDialog.setOnDismissListener(DismissListener(controller, 6))
                metronomeDialog.show()
            }

            ACTION_FOLLOW -> {
                // Follow and edit are blocked until ChordPlayCallback tag 3 has set isPlaying
                // after analysis finishes.
                if (!activity.isPlaying) {
                    activity.showToast(R.string.chord_analyzing)
                    return
                }
                activity.run {
                    // Turning follow on syncs the view to the current seek position at once.
                    // Turning it off only refreshes the controls.
                    followProgress = !followProgress
                    if (followProgress) {
                        updateProgress(seekPosition)
                    }
                    updateSpeedUi()
                    updateMetronomeUi()
                }
            }

            ACTION_EDIT -> {
                if (!activity.isPlaying) {
                    activity.showToast(R.string.chord_analyzing)
                    return
                }
                activity.run {
                    // Edit mode is toggled the same way as follow: it syncs progress when turned
                    // on and refreshes the controls either way.
                    isEditing = !isEditing
                    if (isEditing) {
                        updateProgress(seekPosition)
                    }
                    updateSpeedUi()
                    updateMetronomeUi()
                }
            }

            else -> {
                // Any action above 5 opens the "chord" help page.
                ActivityHelper.openPage(activity, "chord")
            }
        }
    }

    private companion object {
        const val ACTION_BACK = 0
        const val ACTION_PLAY = 1
        const val ACTION_AB = 2
        const val ACTION_METRONOME = 3
        const val ACTION_FOLLOW = 4
        const val ACTION_EDIT = 5
    }

}
