/*
 * Holds the four views of an item_chord row; ChordAdapter.onCreateViewHolder assigns the fields
 * after construction, so they are null until then.
 */
package chord.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord.ChordView;

public final class ChordViewHolder extends RecyclerView.ViewHolder {
    public View addButton;
    public View unlockButton;
    public TextView label;
    public ChordView chordView;

    public ChordViewHolder(@NonNull final View itemView) {
        super(itemView);
    }
}
