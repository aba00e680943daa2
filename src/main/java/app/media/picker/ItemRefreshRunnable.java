/*
 * A Runnable that makes a TaskListFragment's TaskAdapter redraw the row at a fixed position, used
 * as the follow-up action for a task rename.
 */
package app.media.picker;

import app.adapters.TaskAdapter;

public final class ItemRefreshRunnable implements Runnable {
    public final int kind;
    public final TaskListFragment fragment;
    public final int position;

    /**
     * n is the row position and n2 is the kind.
     */
    public ItemRefreshRunnable(TaskListFragment taskListFragment, int n, int n2) {
        this.kind = n2;
        this.fragment = taskListFragment;
        this.position = n;
    }

    @Override
    public final void run() {
        // Every kind ends in the same notifyItemChanged on the stored position.
        int n = this.kind;
        TaskListFragment taskListFragment = this.fragment;
        switch (n) {
            default: {
                TaskAdapter taskAdapter = taskListFragment.adapter;
                taskAdapter.notifyItemChanged(this.position);
                return;
            }
            case 0: {
                TaskAdapter taskAdapter = taskListFragment.adapter;
                taskAdapter.notifyItemChanged(this.position);
                return;
            }
        }
    }
}
