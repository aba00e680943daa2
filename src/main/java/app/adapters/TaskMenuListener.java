package app.adapters;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;

/**
 * The status-icon menu of a finished task row; the choice goes to TaskAdapter.onMenuItemSelected.
 */
public final class TaskMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final TaskAdapter adapter;
    public final TaskViewHolder2 holder;
    public final int position;
    public final TaskWithTracks item;

    public TaskMenuListener(TaskAdapter adapter, TaskViewHolder2 holder, int position, TaskWithTracks item) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        TaskAdapter.onMenuItemSelected(adapter, holder, position, item, menuItem);
        return true;
    }
}
