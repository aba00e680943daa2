/*
 * Binds SoundEffectPreset rows to radio buttons and tracks one checked index in selectedPosition,
 * where -1 means none. bindItem draws the checked row bold and registers each button for clicks,
 * which reach dispatchChildClick. That method moves or clears the index, rebinds the affected rows
 * and reports the chosen preset, or null, to the listener.
 */
package app.dialogs

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapters.BaseTaskAdapter
import app.adapters.DiffCallback
import app.sound.preset.SoundEffectPreset

/**
 * Single-selection RadioButton list; tapping the selected row clears the selection.
 */
class SingleChoiceAdapter(
    callback: DiffUtil.ItemCallback<Any>
) : BaseTaskAdapter(callback) {

    /**
     * Starts at 0, so the first row is checked unless the owner sets -1 or another index.
     */
    var selectedPosition = 0
    var selectionListener: ActionCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131558537, parent, false)
        return ChoiceViewHolder(view)
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ChoiceViewHolder
        val track = getItem(position) as SoundEffectPreset
        val rb = vh.radioButton

        rb.text = track.title
        if (position == selectedPosition) {
            rb.isChecked = true
            rb.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            rb.isChecked = false
            rb.typeface = Typeface.DEFAULT
        }
        bindClickListener(rb, vh)
    }

    override fun dispatchChildClick(
        view: View,
        holder: RecyclerView.ViewHolder,
        position: Int,
        item: Any?
    ) {
        val prev = selectedPosition

        if (position == prev) {
            if (prev != NONE_SELECTED) {
                selectedPosition = NONE_SELECTED
                notifyItemChanged(position)
                selectionListener?.invoke(null)
            }
        } else {
            if (prev != NONE_SELECTED) {
                // Rebinding the old row unchecks it. For example, moving from 2 to 4 redraws rows
                // 2 and 4 and reports item 4.
                notifyItemChanged(prev)
            }
            selectedPosition = position
            if (position != NONE_SELECTED) {
                notifyItemChanged(position)
                selectionListener?.invoke(getItem(selectedPosition))
            }
        }
    }

    companion object {
        private const val NONE_SELECTED = -1

        @JvmField
        val DIFF_CALLBACK = DiffCallback(15)
    }
}
