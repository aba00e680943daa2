package app.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R

/**
 * A banner page: the whole row is the click target; title and message are looked up on first use.
 */
class SectionHolder(view: View) : RecyclerView.ViewHolder(view) {
    val root: Lazy<View> = lazy { itemView }
    val titleView: Lazy<TextView> = lazy { itemView.findViewById<TextView>(R.id.banner_title)!! }
    val subtitleView: Lazy<TextView> = lazy { itemView.findViewById<TextView>(R.id.banner_message)!! }
}
