/*
 * Holds the views of one track row and connects them to the activity once, when the holder is
 * created. Binding then only updates their state, and the listeners find the row through the
 * holder's current position.
 */
package app.ui.listener

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.MySlider

class TrackViewHolder(
    private val activity: ChordPlayActivity, view: View
) : RecyclerView.ViewHolder(view) {

    val iconView: ImageView = itemView.findViewById(R.id.imgIcon)
    val titleView: TextView = itemView.findViewById(R.id.titleText)
    val actionIcon: ImageView = itemView.findViewById(R.id.imgAction)
    val seekBar: MySlider = itemView.findViewById(R.id.trackSeek)

    init {
        // Tag 0 makes the listener read this holder's position. The row view is passed as extra so
        // the listener can use its context for a toast.
        val clickListener = ActionClickListener(this, 0, activity, view)
        // The type icon and the action icon share one listener, so tapping either one toggles the
        // track.
        iconView.setOnClickListener(clickListener)
        actionIcon.setOnClickListener(clickListener)
        seekBar.addOnSliderTouchListener(TrackSliderTouchListener(this, activity))
    }

}
