/*
 * Copies each edit of a lyric line's text back into the matching LrcEntry in the adapter's lines
 * list.
 */
package app.adapters;

import android.text.Editable;
import android.text.TextWatcher;

import app.lyrics.LrcEntry;

public final class HolderTextWatcher implements TextWatcher {

    public final LineViewHolder holder;
    public final LyricLineAdapter adapter;

    public HolderTextWatcher(LineViewHolder holder, LyricLineAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        int pos = holder.getAdapterPosition();
        // Positions out of range, including -1 for an unbound holder, are ignored so no write goes
        // past the list.
        if (pos < 0 || pos >= adapter.lines.size()) return;
        String text = (s != null) ? s.toString() : null;
        // A null Editable stores an empty string, so the entry's text is never set to null.
        if (text == null) text = "";
        ((LrcEntry) adapter.lines.get(pos)).text = text;
    }
}
