package app.dialogs

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.audio2.AudioPlayer
import app.callbacks.DismissListener
import app.ui.listener.ChordPlayCallback
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.CenterSlider
import kotlin.math.roundToInt

/**
 * The metronome sheet: tempo slider (40..240 bpm) with step buttons and a reset to the detected
 * tempo, plus the working copy of the track settings. A committed tempo goes to onCommit when the
 * sheet closes; onApply receives the settings.
 */
class BpmSliderController(
    @JvmField val activity: Activity,
    @JvmField val player: AudioPlayer,
    @JvmField val config: TrackConfig,
    @JvmField val cacheBpm: Int,
    @JvmField val onCommit: (Int) -> Unit,
    @JvmField val onApply: ChordPlayCallback
) : DismissListener.Target {
    @JvmField val state = PlaybackState()
    lateinit var bpmSlider: CenterSlider
    lateinit var bpmText: TextView
    lateinit var bpmContainer: View
    lateinit var reset: View

    /** The label that follows the slider thumb, and the row it moves in. */
    val bpmValue: TextView get() = bpmText
    val bpmSliderContainer: View get() = bpmContainer

    /** The tempo shown, in bpm. */
    var value: Int
        get() = config.bpm
        set(v) {
            config.bpm = v.coerceIn(MIN_BPM, MAX_BPM)
            if (this::bpmSlider.isInitialized) bpmSlider.value = config.bpm.toFloat()
        }

    fun adjustBy(delta: Int) {
        value = config.bpm + delta
    }

    /** The tempo goes to the player and the labels follow. */
    fun notifyChanged() {
        state.bpm = config.bpm
        player.setTempo(config.bpm)
        updateBpmLabel()
        updateResetState()
    }

    /** A slider drag ended: its value becomes the tempo. */
    fun applyChange() {
        if (this::bpmSlider.isInitialized) value = bpmSlider.value.roundToInt()
        notifyChanged()
    }

    fun updateBpmLabel() {
        if (this::bpmText.isInitialized) bpmText.text = "${config.bpm} BPM"
    }

    /** Reset is offered only while the tempo differs from the detected one. */
    fun updateResetState() {
        if (this::reset.isInitialized) reset.isEnabled = config.bpm != cacheBpm
    }

    /** -30 shows "L30", 0 "C", 25 "R25". */
    fun formatPan(pan: Int): String = when {
        pan < 0 -> "L${-pan}"
        pan > 0 -> "R$pan"
        else -> "C"
    }

    fun formatLabel(step: Int): String = formatPan(step)

    override fun onDialogDismissed() {
        onCommit(config.bpm)
        onApply.invoke(config)
    }

    companion object {
        const val MIN_BPM = 40
        const val MAX_BPM = 240
    }
}
