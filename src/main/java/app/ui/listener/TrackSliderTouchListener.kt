/*
 * When a track slider is released, writes its value as that row's volume and tells
 * ChordPlayActivity the tracks changed.
 */
package app.ui.listener

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.Slider
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity

class TrackSliderTouchListener(
    private val holder: TrackViewHolder,
    private val activity: ChordPlayActivity
) : Slider.OnSliderTouchListener {

    override fun onStartTrackingTouch(slider: Slider) = Unit

    override fun onStopTrackingTouch(slider: Slider) {
        val position = holder.bindingAdapterPosition
        // A holder that is no longer bound to a row has no position, so the release is ignored.
        if (position == RecyclerView.NO_POSITION) return
        // The float value is truncated, so 72.9 is stored as 72.
        activity.initViews[position].volume = slider.value.toInt()
        activity.onTracksChanged()
    }

}
