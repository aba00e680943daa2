package app.dialogs

import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R

/**
 * ViewHolder for one row of the single-choice radio list.
 */
class ChoiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up once per holder; the row layout must contain check_box.
     */
    val radioButton: RadioButton = view.findViewById<RadioButton>(R.id.check_box)!!
}
