/*
 * A deferred UI step for AudioListFragment2: kind 0 scrolls the list to the top, and any other
 * kind redraws the row at the fragment's position field.
 */
package app.media.picker;

import app.adapters.AudioAdapter;

public final class ScrollOrRefreshRunnable implements Runnable {
    public final int kind;
    public final AudioListFragment2 fragment;

    public ScrollOrRefreshRunnable(AudioListFragment2 fragment2, int n) {
        this.kind = n;
        this.fragment = fragment2;
    }

    @Override
    public final void run() {
        int n = this.kind;
        AudioListFragment2 fragment2 = this.fragment;
        switch (n) {
            default: {
                AudioAdapter adapter2 = fragment2.adapter;
                // Reads fragment.position when run, not when created, so the row is whatever
                // position holds at that moment.
                adapter2.notifyItemChanged(fragment2.position);
                return;
            }
            case 0: {
                fragment2.recyclerView.scrollToPosition(0);
            }
        }
    }
}
