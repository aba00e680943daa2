/*
 * Drives five row styles from the base adapter's current list, chosen by the kind passed at
 * construction. Kind 0 shows directory or file entries, kind 1 an endlessly repeating banner of
 * LabelPair titles, kind 2 media items, kind 3 task tracks, and any other value a grid of tool
 * tiles. onCreateViewHolder inflates the layout for the kind and caches child views in the holder,
 * then bindItem fills them from getItem2. getItemCount and getItem2 together turn kind 1 into a
 * wrap-around list. For kind 4, getItemViewType marks position 0 so it gets a section title layout
 * instead of a grid tile.
 */
package app.adapters

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import app.core.MathUtils
import app.download2.FileUtils
import toolkit.ToolItem
import util.TimeFormat
import java.io.File
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.Directory
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack

/**
 * kind is a val, so one adapter keeps one row style for its whole life. The item callback is
 * passed straight to BaseTaskAdapter.
 */
class MixedListAdapter(adapter: DiffUtil.ItemCallback<*>, val kind: Int) : BaseTaskAdapter(adapter) {

    /**
     * Kind 1 wraps the position; every other kind passes it to the base lookup unchanged.
     */
    override fun getItem2(position: Int): Any {
        when (kind) {
            1 -> {
                // endless list: wrap the position around the real item count
                // An empty list makes the modulo throw ArithmeticException, so kind 1 needs at
                // least one item. With 3 items, position 7 maps to index 1.
                val pair = super.getItem2(position % currentList.size) as LabelPair
                return pair
            }
        }
        return super.getItem2(position)
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            0 -> {
                val dirHolder = holder as SourceDateHolder
                val directory = getItem2(position) as Directory
                // The checkbox is always hidden in this row style, and the divider follows the
                // directory's shouldShowSummary flag.
                dirHolder.checkBox.visibility = View.GONE
                dirHolder.titleText.text = directory.name

                val shouldShowSummary = directory.shouldShowSummary()
                dirHolder.divider.visibility = if (shouldShowSummary) View.VISIBLE else View.GONE

                // durationText shows the directory's size string, and sizeText below shows the
                // formatted last-modified time.
                dirHolder.durationText.text = directory.size

                val file = File(directory.path)
                // File.lastModified returns 0 for a path that does not exist, so such rows show
                // the date format applied to time zero.
                dirHolder.sizeText.text = dirHolder.dateFormat.format(file.lastModified())

                val thumbView = dirHolder.thumbnail
                // An existing regular file with an image path is loaded as an image, and any other
                // existing file gets the media icon. A directory or a missing path gets the folder
                // icon.
                if (file.exists() && file.isFile) {
                    val imagePath = file.absolutePath
                    if (TimeFormat.isImagePath(imagePath)) {
                        MathUtils.loadImage(imagePath, thumbView)
                    } else {
                        thumbView.setImageResource(R.drawable.ic_video_music)
                    }
                } else {
                    thumbView.setImageResource(R.drawable.ic_folder_open)
                }

                val iconDrawable = directory.icon
                val menuView = dirHolder.menuButton
                // The menu button appears only when the directory carries an icon drawable.
                if (iconDrawable != null) {
                    menuView.visibility = View.VISIBLE
                    menuView.setImageDrawable(iconDrawable)
                } else {
                    menuView.visibility = View.GONE
                }

                // INVISIBLE rather than GONE keeps the arrow's space, so titles line up whether or
                // not it shows.
                dirHolder.badge.visibility = if (directory.isShowArrow) View.VISIBLE else View.INVISIBLE
            }

            1 -> {
                val sectionHolder = holder as SectionHolder

                // Click handling is attached to the banner's root view.
                bindClickListener(sectionHolder.root.value, sectionHolder)

                // Reads the base item directly with the same wrap as getItem2, so position 10 with
                // 4 items reads index 2. The repeated modulo gives the same index as a single one.
                val sectionPair = super.getItem2(position % currentList.size % currentList.size) as LabelPair

                // The pair's first value is the title and its second the subtitle.
                sectionHolder.titleView.value.text = sectionPair.first
                sectionHolder.subtitleView.value.text = sectionPair.second
            }

            2 -> {
                val mediaHolder = holder as MediaItemViewHolder
                val current: SourceItem = getItem2(position) as MediaItem

                // The name is shown without its extension. The size goes through
                // Formatter.formatFileSize, which uses the view's context to produce a localized
                // unit string.
                mediaHolder.nameText.text = FileUtils.getFileNameWithoutExtension(current.path)

                mediaHolder.durationText.text = TimeFormat.formatDuration(current.duration)

                val next = mediaHolder.sizeText

                next.text = Formatter.formatFileSize(next.context, current.size)
                // Both action buttons are wired with the same holder.
                bindClickListener(mediaHolder.primaryAction, mediaHolder)
                bindClickListener(mediaHolder.secondaryAction, mediaHolder)
            }

            3 -> {
                val taskHolder = holder as TaskViewHolder
                val current = getItem2(position) as TaskTrack

                taskHolder.nameText.text = FileUtils.getFileNameWithoutExtension(current.path)

                taskHolder.durationText.text = TimeFormat.formatDuration(current.duration)

                val next = taskHolder.sizeText

                next.text = Formatter.formatFileSize(next.context, current.size)
                bindClickListener(taskHolder.primaryAction, taskHolder)
                bindClickListener(taskHolder.secondaryAction, taskHolder)
                // Unlike media rows, task rows also set a type icon chosen from the track's type.
                MathUtils.setTypeIcon(taskHolder.typeIcon, current.type)
            }

            else -> {
                // Reached by kind 4 and by any kind other than 0 to 3.
                val thumbHolder = holder as ThumbnailViewHolder
                val next = getItem2(position) as ToolItem
                thumbHolder.thumbnail.setImageResource(next.imageRes)
                val labelView = thumbHolder.label
                labelView.text = labelView.context.getString(next.labelRes)
                // Each tile sets its own background resource.
                thumbHolder.itemView.setBackgroundResource(next.backgroundRes)
                val badgeResId = next.badge
                val badgeView = thumbHolder.icon
                // A badge of 0 means no badge, and INVISIBLE keeps its space.
                if (badgeResId == 0) {
                    badgeView.visibility = View.INVISIBLE
                } else {
                    badgeView.visibility = View.VISIBLE
                    badgeView.setImageResource(next.badge)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        when (kind) {
            1 -> {
                // Reports Int.MAX_VALUE rows, or none while the list is empty, so the list appears
                // endless; getItem2 maps every position back into the real items.
                return if (currentList.isEmpty()) 0 else Int.MAX_VALUE
            }
        }
        // Every kind but 1 reports the base list's size.
        return super.getItemCount()
    }

    /**
     * Only kind 4 has two view types: position 0 is type 1 and every later position is type 0.
     * Other kinds use the base adapter's type.
     */
    override fun getItemViewType(position: Int): Int {
        when (kind) {
            4 -> {
                return if (position == 0) 1 else 0
            }
        }
        return super.getItemViewType(position)
    }

    /**
     * Child views are found once here and kept on the holder, so bindItem only sets their content.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (kind) {
            0 -> {
                val holder = SourceDateHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_sourcedate, parent, false))
                return holder
            }

            1 -> {
                val layoutRes = R.layout.listitem_banner
                val viewHolder = SectionHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
                return viewHolder
            }

            2 -> {
                val layoutRes = R.layout.media_item
                val holder = MediaItemViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
                holder.nameText = (holder.itemView.findViewById(R.id.txtv_name))
                holder.sizeText = (holder.itemView.findViewById(R.id.txtv_size_f))
                holder.durationText = (holder.itemView.findViewById(R.id.txtv_duration))
                holder.primaryAction = (holder.itemView.findViewById(R.id.btn_play_cover))
                holder.secondaryAction = (holder.itemView.findViewById(R.id.btn_ringtones))
                return holder
            }

            3 -> {
                val layoutRes = R.layout.source_item
                val holder = TaskViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
                holder.typeIcon = (holder.itemView.findViewById(R.id.img_template))
                holder.nameText = (holder.itemView.findViewById(R.id.txtv_name))
                holder.sizeText = (holder.itemView.findViewById(R.id.txtv_size_f))
                holder.durationText = (holder.itemView.findViewById(R.id.txtv_duration))
                holder.primaryAction = (holder.itemView.findViewById(R.id.btn_play_cover))
                holder.secondaryAction = (holder.itemView.findViewById(R.id.btn_ringtones))
                return holder
            }

            else -> {
                // View type 0 inflates a grid tile and any other type the section title layout.
                // Both layouts are read for the same three ids, and for kind 4 this puts the
                // section title at position 0.
                val layoutRes =
                    if (viewType == 0) R.layout.grid_item_media else R.layout.listitem_section_title
                val layoutInflater = LayoutInflater.from(parent.context)
                val thumbHolder = ThumbnailViewHolder(layoutInflater.inflate(layoutRes, parent, false))
                thumbHolder.icon = (thumbHolder.itemView.findViewById(R.id.img_selectstate))
                thumbHolder.thumbnail = (thumbHolder.itemView.findViewById(R.id.img_template))
                thumbHolder.label = (thumbHolder.itemView.findViewById(R.id.txtv_name))
                return thumbHolder
            }
        }
    }
}
