package app.ui.listener

import android.widget.TextView
import com.google.android.material.slider.Slider
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

/**
 * The karaoke settings sliders: kind 0 recording latency and 1 track offset (whole steps, shown
 * signed), 2 recording gain and 3 playback gain (percent). The value is stored on the screen and
 * its label updated; releasing the slider applies it (SliderTouchListener).
 */
class SliderChangeListener(
    private val activity: KaraokeActivity,
    private val label: TextView,
    private val kind: Int,
) : Slider.OnChangeListener {
    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        val v = Math.round(value)
        when (kind) {
            0 -> {
                activity.recordLatency = v
                label.text = KaraokeActivity.formatSignedOffset(v)
            }
            1 -> {
                activity.trackOffset = v
                label.text = KaraokeActivity.formatSignedOffset(v)
            }
            2 -> {
                activity.recordGain = v
                KaraokeActivity.bindRecordGainText(label, activity)
            }
            else -> {
                activity.playbackGain = v
                KaraokeActivity.bindPlaybackGainText(label, activity)
            }
        }
    }
}
