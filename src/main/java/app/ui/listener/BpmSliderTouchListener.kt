/*
 * Marks ChordPlayActivity as seeking while the slider is dragged, then on release seeks the player
 * to the speed-scaled position.
 */
package app.ui.listener

import com.google.android.material.slider.Slider
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity

class BpmSliderTouchListener(
    private val activity: ChordPlayActivity
) : Slider.OnSliderTouchListener {

    override fun onStartTrackingTouch(slider: Slider) {
        activity.isSeeking = true
    }

    override fun onStopTrackingTouch(slider: Slider) {
        activity.run {
            isSeeking = false
            seekPosition = slider.value.toLong()
            val scaledPosition = scaleByPlaybackSpeed(seekPosition)
            // The second argument is whether the player was playing before the seek.
            chordPlayer.seekTo(scaledPosition, !chordPlayer.isNotPlaying())
            updateProgress(seekPosition)
        }
    }

}
