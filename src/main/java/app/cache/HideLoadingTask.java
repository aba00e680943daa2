/*
 * Posted to the main handler by SongListLoader after each page attempt; it hides the owner's
 * loading group and redraws its list, and does nothing when no fragment is attached.
 */
package app.cache;

import app.listeners.MusicListFragment;

public final class HideLoadingTask implements Runnable {
    public final SongListLoader owner;

    public HideLoadingTask(SongListLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        MusicListFragment view = owner.loadingView;
        if (view != null) {
            view.loadingGroup.setVisibility(8);
            view.adapter.notifyDataSetChanged();
        }

    }
}
