/*
 * Binds each entry of ChordPlayActivity's initViews list to a track row, showing its type icon and
 * title, whether it is enabled, and its volume. The adapter keeps no copy of the data and reads
 * the activity's list on every call.
 */
package app.ui.listener

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.MathUtils
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity

class TrackAdapter(
    private val activity: ChordPlayActivity
) : RecyclerView.Adapter<TrackViewHolder>() {

    /**
     * The count is read live, so the list must change together with the adapter's notify calls.
     */
    override fun getItemCount(): Int = activity.initViews.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tracks, parent, false)
        return TrackViewHolder(activity, view)
    }

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        val track = activity.initViews[position]
        MathUtils.setTrackIcon(holder.iconView, track.type)
        holder.titleView.setText(
            when (track.type) {
                1 -> R.string.vocals
                2 -> R.string.video
                3 -> R.string.drums
                4 -> R.string.instr
                5 -> R.string.meta
                else -> R.string.base
            }
        )
        val icon = if (track.enabled) {
            R.drawable.ic_track_selected
        } else {
            R.drawable.ic_track_unselected
        }
        holder.actionIcon.setImageResource(icon)
        holder.seekBar.isEnabled = track.enabled
        // Volume is clamped to the slider's 0..100 range before it is set.
        holder.seekBar.value = track.volume.toFloat().coerceIn(0f, 100f)
        // A disabled row is dimmed to 45% opacity and its slider is locked.
        holder.itemView.alpha = if (track.enabled) 1f else 0.45f
    }

}
