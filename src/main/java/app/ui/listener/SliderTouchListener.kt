package app.ui.listener

import com.google.android.material.slider.Slider
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

/** The karaoke settings sliders: a released slider's value is applied to the recording at once. */
class SliderTouchListener(private val activity: KaraokeActivity) : Slider.OnSliderTouchListener {
    override fun onStartTrackingTouch(slider: Slider) {}

    override fun onStopTrackingTouch(slider: Slider) {
        activity.flushRecording()
    }
}
