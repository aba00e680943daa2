/*
 * Inflates a centered vertical empty-state layout and forwards taps on its three buttons to
 * callbacks the host assigns after construction.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.karaoke

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R

class EmptyLyricsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Read at tap time, so callbacks set after init still apply; a null one makes the tap do
     * nothing.
     */
    var onPasteClick: (() -> Unit)? = null
    var onImportLrcClick: (() -> Unit)? = null
    var onHelpClick: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        LayoutInflater.from(context).inflate(R.layout.view_empty_lyrics, this, true)

        // The !! throws during construction if the inflated layout lacks this id.
        findViewById<View>(R.id.btnEmptyPaste)!!.setOnClickListener { onPasteClick?.invoke() }
        findViewById<View>(R.id.btnEmptyImportLrc)!!.setOnClickListener { onImportLrcClick?.invoke() }
        findViewById<View>(R.id.btnEmptyHelp)!!.setOnClickListener { onHelpClick?.invoke() }
    }
}
