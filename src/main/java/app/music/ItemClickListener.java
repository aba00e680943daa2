/*
 * Handles clicks on a downloaded-song row control. Mode 0 reports listener action 1, and any other
 * mode reports action 2, together with the stored data index.
 */
package app.music;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final MusicListAdapter owner;
    public final int mode;
    public final int position;

    public ItemClickListener(MusicListAdapter owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // The listener is looked up on each click rather than at construction, so a null listener
        // makes the click a no-op. MusicListAdapter gives mode 0 to the use view and mode 1 to the
        // checkbox.
        switch (mode) {
            case 0:
                MusicActionListener listener = (MusicActionListener) owner.actionListener;
                if (listener != null) {
                    listener.onItemAction(v, position, 1);
                }
                break;
            default:
                MusicActionListener listener2 = (MusicActionListener) owner.actionListener;
                if (listener2 != null) {
                    listener2.onItemAction(v, position, 2);
                }
        }
    }
}
