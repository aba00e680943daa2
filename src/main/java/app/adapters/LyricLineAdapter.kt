/*
 * Serves two kinds of RecyclerView rows, chosen by which constructor is used. Kind 0 shows
 * editable lyric lines. Each LrcEntry's millisecond time becomes an mm:ss label, and its text goes
 * into an EditText. That field's watcher is swapped on every bind and removed on recycle, so edits
 * reach only the row now showing that entry. Kind 1 shows ActionItem rows with a label, an icon
 * and an optional badge, one shared click listener, and each row tagged with its item's tag.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.MathUtils
import app.dialogs.ActionItem
import app.dialogs.ActionViewHolder
import app.lyrics.LrcEntry
import app.lyrics.LrcWriter
import app.ui.listener.ActionClickListener
import app.ui.listener.LyricsEditorCallback
import java.util.Locale
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.R

class LyricLineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed at construction: 0 from the three-argument constructor, 1 from the no-argument one.
     * Every override branches on it.
     */
    val kind: Int
    /**
     * Holds LrcEntry items for kind 0 and ActionItem items for kind 1. It is lateinit, so it must
     * be assigned before any count or bind call.
     */
    lateinit var lines: ArrayList<*>
    /**
     * Untyped slot. Kind 0 stores the first callback here, while kind 1 creates its rows by
     * casting this to LayoutInflater.
     */
    @JvmField
    var inflater: Any? = null
    /**
     * Kind 0 stores the second callback here. Kind 1 casts it to ActionClickListener and sets it
     * on every row.
     */
    @JvmField
    var clickListener: Any? = null

    constructor() : super() {
        kind = 1
    }

    constructor(lines: ArrayList<*>, source: LyricsEditorCallback?, target: LyricsEditorCallback?) : super() {
        kind = 0
        this.lines = lines
        inflater = source
        clickListener = target
        // Stable ids keep a row tied to its entry across changes. getItemId supplies LrcEntry.id,
        // so ids should be unique per entry.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        when (kind) {
            0 -> {
                return this.lines.size
            }
        }
        return this.lines.size
    }

    /**
     * Kind 0 returns the entry's own id to back stable ids; kind 1 falls back to the default.
     */
    override fun getItemId(position: Int): Long {
        when (kind) {
            0 -> {
                return (this.lines[position] as LrcEntry).id
            }
        }
        return super.getItemId(position)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (kind) {
            0 -> {
                val lineHolder = holder as LineViewHolder
                val entry = this.lines[position] as LrcEntry
                val counter = LrcWriter.counter
                // The stored time is parsed as milliseconds, using 0 when it cannot be parsed,
                // then truncated to whole seconds. For example "125900" gives 125 s, which is 2
                // min 5 s and shows as 02:05. Minutes are not capped at 59, so 3725 s shows as
                // 62:05.
                val time = MathUtils.parseOrDefault(entry.time, 0L) / 1000
                val mins = time / 60
                val secs = time % 60
                // Locale.US keeps ASCII digits whatever the device locale.
                val str = String.format(Locale.US, "%02d:%02d", mins, secs)
                val timeLabel = lineHolder.timeLabel
                timeLabel.text = str
                timeLabel.setOnClickListener(
                    ClickHandler(0, lineHolder, this)
                )
                lineHolder.itemView.setOnLongClickListener(
                    HolderLongClickListener(lineHolder, this)
                )
                // detach the previous watcher so setText below does not report an edit
                val oldWatcher = lineHolder.watcher
                val lineEdit = lineHolder.lineEdit
                if (oldWatcher != null) {
                    lineEdit.removeTextChangedListener(oldWatcher)
                }
                val editable = lineEdit.text
                // Replacing only text that differs avoids resetting the field while it already
                // shows the entry's text.
                if (editable?.toString() != entry.text) {
                    lineEdit.setText(entry.text)
                }
                // The new watcher is added only after the text is set, so filling the field from
                // the entry is not reported as an edit. It is kept on the holder for later
                // removal.
                val watcher = HolderTextWatcher(lineHolder, this)
                lineEdit.addTextChangedListener(watcher)
                lineHolder.watcher = watcher
            }
            else -> {
                val actionHolder = holder as ActionViewHolder
                val item = this.lines[position] as ActionItem
                actionHolder.label.text = item.label
                actionHolder.badge.setImageResource(item.iconRes)
                // Every row shares one listener; the item tag set on the view is what tells rows
                // apart.
                actionHolder.itemView.setOnClickListener(this.clickListener as ActionClickListener)
                actionHolder.itemView.tag = item.tag
                val resId = item.badgeRes
                val view = actionHolder.icon
                // A badge resource of -1 means none. INVISIBLE keeps the icon's space so rows stay
                // aligned.
                if (resId == -1) {
                    view.visibility = View.INVISIBLE
                } else {
                    view.visibility = View.VISIBLE
                    view.setImageResource(item.badgeRes)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        when (kind) {
            0 -> {
                val layoutRes = R.layout.grid_line
                val viewHolder = LineViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
                return viewHolder
            }
            else -> {
                val layoutRes = R.layout.listitem_output
                val holder = ActionViewHolder((this.inflater as LayoutInflater).inflate(layoutRes, parent, false))
                // Child views are looked up once here, so binding only fills them.
                holder.badge = holder.itemView.findViewById(R.id.img_help)
                holder.icon = (holder.itemView.findViewById(R.id.img_selectstate))
                holder.label = (holder.itemView.findViewById(R.id.txtv_action))

                return holder
            }
        }
    }

    /**
     * Removing the watcher here stops a recycled row's EditText from reporting edits until it is
     * bound again and gets a watcher for its new entry.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (kind) {
            0 -> {
                val lineHolder = holder as LineViewHolder
                super.onViewRecycled(lineHolder)
                val watcher = lineHolder.watcher
                if (watcher != null) {
                    lineHolder.lineEdit.removeTextChangedListener(watcher)
                }
                lineHolder.watcher = null
            }
            else -> {
                super.onViewRecycled(holder)
            }
        }
    }
}
