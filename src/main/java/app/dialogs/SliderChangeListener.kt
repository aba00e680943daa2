package app.dialogs

import android.widget.TextView
import com.google.android.material.slider.Slider
import kotlin.math.roundToInt

/**
 * Kind 0 sets metronome volume, any other kind sets pitch shift; state keeps the rounded value
 * before clamping.
 */
class SliderChangeListener(
    val owner: BpmSliderController,
    val label: TextView,
    val kind: Int
) : Slider.OnChangeListener {
    /** The tempo slider's listener (kind 5): its label is the controller's bpm text. */
    constructor(owner: BpmSliderController, kind: Int) : this(owner, owner.bpmText, kind)

    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        when (kind) {
            5 -> {
                // Dragging the tempo slider: the label follows, the tempo is applied on release.
                owner.config.bpm = value.roundToInt()
                owner.updateBpmLabel()
                owner.updateResetState()
            }
            0 -> {
                val pct = value.roundToInt()
                owner.state.volumePercent = pct
                label.text = "$pct%"
                // 150 gives 1.0 and -20 gives 0.
                owner.player.metronomeVolume = (pct / 100f).coerceIn(0f, 1f)
            }
            else -> {
                val step = value.roundToInt()
                owner.state.balancePercent = step
                label.text = owner.formatLabel(step)
                // 37 gives 0.37; 250 clamps to 1.
                owner.player.metronomePan = (step / 100f).coerceIn(-1f, 1f)
            }
        }
    }
}
