/*
 * Binds a list of Chord objects to RecyclerView rows inflated from item_chord, each with a name
 * label, a chord diagram, an add button and an unlock button. getItemCount caps the rows at
 * unlockIndex unless it is -1, and the last row under that cap becomes a placeholder showing the
 * add button, or the unlock button when locked and at position 5 or later. While locked is true,
 * onBindViewHolder applies a cached fingering from ChordNameCache or queues the chord view so the
 * fingering gets loaded.
 */
package chord.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.chord.view.ChordFingering;
import app.chord.view.ChordNameCache;
import app.chord.view.ChordViewRef;

import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord.ChordView;

public final class ChordAdapter extends RecyclerView.Adapter<ChordViewHolder> {
    /**
     * May be null, which gives zero rows; onBindViewHolder indexes it directly, so it needs at
     * least getItemCount entries.
     */
    public List<Chord> chords;
    /**
     * The row whose label is drawn bold at full opacity; every other label row gets the default
     * typeface at 0.8 alpha.
     */
    public int selectedPosition = 0;
    public int itemBackgroundRes = 0;
    /**
     * Attached to both the add and the unlock button only while it is non-null.
     */
    public View.OnClickListener itemClickListener;

    /**
     * When false, every chord diagram is GONE and the unlock button stays hidden; only when true
     * are diagrams shown and the unlock button possible.
     */
    public boolean locked = false;
    /**
     * -1 shows every chord; any other value is both the row count and one past the placeholder
     * row. Left at its default of 0 it shows no rows.
     */
    public int unlockIndex;

    @Override
    public int getItemCount() {
        if (chords == null) return 0;
        // For example 12 chords with unlockIndex 6 give six rows, and row 5 is the placeholder.
        return unlockIndex == -1 ? chords.size() : unlockIndex;
    }

    @NonNull
    @Override
    public ChordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View itemView = inflater.inflate(R.layout.item_chord, parent, false);

        // A resource id of 0 means no background, so the inflated layout's background is removed.
        if (itemBackgroundRes != 0) {
            itemView.setBackgroundResource(itemBackgroundRes);
        } else {
            itemView.setBackground(null);
        }

        final ChordViewHolder holder = new ChordViewHolder(itemView);

        // Views are looked up once per inflated row, so binding only reads the holder fields.
        holder.addButton = itemView.findViewById(R.id.item_add);
        holder.unlockButton = itemView.findViewById(R.id.item_unlock);
        holder.label = itemView.findViewById(R.id.item_text);
        holder.chordView = itemView.findViewById(R.id.item_chord);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChordViewHolder holder, int position) {
        final Chord chord = chords.get(position);
        // Traced with locked true and unlockIndex 6: position 5 is both clickable and the
        // placeholder, so it becomes the unlock row. With unlockIndex 3 the placeholder is row 2,
        // below 5, so it shows the add button instead. With unlockIndex 8, rows 5 and 6 also hide
        // their diagram and show the unlock button, but only row 7 counts as the unlock row.
        final boolean clickableUnlockBtn = locked && unlockIndex != -1 && position >= 5;
        final boolean isPlaceHolder = unlockIndex != -1 && position == unlockIndex - 1;
        final boolean isUnlockBtn = clickableUnlockBtn && isPlaceHolder;

        if (locked) {
            if (!clickableUnlockBtn) {
                holder.chordView.setVisibility(View.VISIBLE);

                final View unlockButton = holder.unlockButton;
                unlockButton.setClickable(false);
                unlockButton.setVisibility(View.INVISIBLE);
            } else {
                // The diagram is made INVISIBLE rather than GONE so the unlock button can be
                // anchored to its space.
                holder.chordView.setVisibility(View.INVISIBLE);

                final View unlockButton = holder.unlockButton;
                unlockButton.setVisibility(View.VISIBLE);
                unlockButton.setClickable(true);

                // With no listener the recycled button keeps whatever listener it had before.
                if (itemClickListener != null) {
                    unlockButton.setOnClickListener(itemClickListener);
                }
            }

            // Apply a cached fingering, or queue the chord so its fingering gets loaded
            final ChordNameCache cache = ChordNameCache.INSTANCE;
            final ChordView chordView = holder.chordView;
            if (chordView != null && chord != null) {
                // The cache is keyed by ChordNameCache.formatChordName, and a hit copies frets and
                // fingers onto the chord so later binds skip the lookup.
                if (chord.frets == null) {
                    final ChordFingering fingering = (ChordFingering) cache.lruCache.get(ChordNameCache.formatChordName(chord));
                    if (fingering != null) {
                        chord.frets = fingering.frets;
                        chord.fingers = fingering.fingers;
                    }
                }
                if (chord.frets == null) {
                    // When offer returns false, drainQueue is not called and the diagram is left
                    // as it was until the row is bound again.
                    if (cache.pending.offer(new ChordViewRef(chordView, chord))) {
                        cache.drainQueue();
                    }
                } else {
                    chordView.setTag(null);
                    chordView.setChord(chord);
                }
            }
        } else {
            // Unlocked rows drop the diagram from layout entirely.
            holder.chordView.setVisibility(View.GONE);

            final View unlockButton = holder.unlockButton;
            unlockButton.setClickable(false);
            unlockButton.setVisibility(View.INVISIBLE);
        }

        // Anchor the unlock button to the chord view unless this row is the unlock button itself
        final ConstraintLayout.LayoutParams unlockButtonLayoutParams = (ConstraintLayout.LayoutParams) holder.unlockButton.getLayoutParams();
        // In ConstraintLayout a constraint target of 0 is the parent, so the unlock row ties its
        // button to the parent top, while every other row ties it to the diagram.
        final int anchor = isUnlockBtn ? 0 : R.id.item_chord;
        // Layout params are only reassigned when the anchor changes, which avoids a layout request
        // on every bind.
        if (unlockButtonLayoutParams.topToTop != anchor) {
            unlockButtonLayoutParams.topToTop = anchor;
            holder.unlockButton.setLayoutParams(unlockButtonLayoutParams);
        }

        final View addButton = holder.addButton;
        final TextView label = holder.label;

        // Three label states follow: the unlock row shows neither add button nor label, the
        // placeholder shows only the add button, and a normal row shows the tone and chord name.
        if (isUnlockBtn) {
            addButton.setClickable(false);
            addButton.setVisibility(View.INVISIBLE);

            label.setVisibility(View.INVISIBLE);
        } else {
            if (isPlaceHolder) {
                addButton.setClickable(true);
                addButton.setVisibility(View.VISIBLE);

                label.setVisibility(View.INVISIBLE);

                if (itemClickListener != null) {
                    addButton.setOnClickListener(itemClickListener);
                }
            } else {
                addButton.setClickable(false);
                addButton.setVisibility(View.INVISIBLE);

                label.setVisibility(View.VISIBLE);
                label.setText(chord.tone + chord.chordName);

                if (selectedPosition == position) {
                    label.setTypeface(Typeface.DEFAULT_BOLD);
                    label.setAlpha(1.0f);
                } else {
                    label.setTypeface(Typeface.DEFAULT);
                    label.setAlpha(0.8f);
                }
            }
        }
    }
}
