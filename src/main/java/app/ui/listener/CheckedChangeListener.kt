package app.ui.listener

import android.widget.CompoundButton
import app.dialogs.BpmSliderController
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

/**
 * Switches of the karaoke and chord settings sheets. Kind 0: the karaoke screen resumes playback
 * when headphones are connected. Kind 1: the chord screen's metronome is on or off.
 */
class CheckedChangeListener(private val target: Any, private val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> (target as KaraokeActivity).resumeOnRoute = isChecked
            else -> {
                val controller = target as BpmSliderController
                controller.config.enabled = isChecked
                controller.player.metronomeEnabled = isChecked
            }
        }
    }
}
