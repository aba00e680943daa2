/*
 * Holds one lyric line row's time label and text field, plus the watcher now attached, so the
 * adapter can detach it before rebinding or recycling.
 */
package app.adapters

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.R

class LineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var watcher: HolderTextWatcher? = null
    val timeLabel: TextView = view.findViewById<TextView>(R.id.txtv_linetime)!!
    val lineEdit: EditText = view.findViewById<EditText>(R.id.edt_line)!!
}
