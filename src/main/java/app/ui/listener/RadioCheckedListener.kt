package app.ui.listener

import android.widget.RadioGroup
import app.dialogs.BpmSliderController
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R

/**
 * Kind 1: the metronome's beat radio group. Half (0) plays the click at half rate, double (2) at
 * twice the rate, normal (1) once a beat; the choice is kept in the controller's config.
 */
class RadioCheckedListener(private val controller: BpmSliderController, private val kind: Int) :
    RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        if (kind != 1) return
        val mode = when (checkedId) {
            R.id.beatHalf -> 0
            R.id.beatDouble -> 2
            else -> 1
        }
        controller.config.beatMode = mode
        controller.player.metronomeRate = when (mode) {
            0 -> 0.5f
            2 -> 2f
            else -> 1f
        }
    }
}
