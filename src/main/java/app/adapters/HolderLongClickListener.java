/*
 * On a long press, forwards the holder's current adapter position to the adapter's click listener
 * and consumes the event.
 */
package app.adapters;

import app.ui.listener.LyricsEditorCallback;

import android.view.View;

public final class HolderLongClickListener implements View.OnLongClickListener {

    public final LineViewHolder holder;
    public final LyricLineAdapter adapter;

    public HolderLongClickListener(LineViewHolder holder, LyricLineAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        int index = holder.getAdapterPosition();
        // A holder with no bound position returns false, so the long press is left unconsumed.
        if (index == -1) return false;
        ((LyricsEditorCallback) adapter.clickListener).invoke(index);
        return true;
    }
}
