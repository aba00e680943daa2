package app.ui.listener

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.LyricsEditorActivity

/**
 * Row callbacks of the lyrics editor, by index of the line. Kind 0 (tap) edits the line's text in
 * a dialog; kind 1 (long press) removes the line, keeping at least one.
 */
class LyricsEditorCallback(private val kind: Int, private val activity: LyricsEditorActivity) {

    fun invoke(index: Int) {
        val lines = activity.lines
        if (index < 0 || index >= lines.size) return
        when (kind) {
            0 -> {
                val old = lines[index]
                val input = EditText(activity)
                input.setText(old.text)
                AlertDialog.Builder(activity)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        val position = lines.indexOf(old)
                        if (position >= 0) {
                            old.text = input.text.toString()
                            activity.adapter.notifyItemChanged(position)
                        }
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
            else -> {
                if (lines.size > 1) {
                    lines.removeAt(index)
                    activity.adapter.notifyItemRemoved(index)
                }
            }
        }
    }
}
