package app.ui.listener

import android.view.View
import android.widget.TextView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.CenterSlider

/**
 * The karaoke settings' sound-effect row: opens the effect picker; the chosen effect's name goes
 * to hint, and the record gain slider and its label follow the effect's gain.
 */
class SoundFxClickListener(
    private val activity: KaraokeActivity,
    private val hint: TextView,
    private val recordGainSlider: CenterSlider,
    private val recordGainLabel: TextView,
) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.showSoundFxPicker(hint, recordGainSlider, recordGainLabel)
    }
}
