/*
 * Each instance is bound to one measure index and a shared map of chords by measure. onClick sends
 * placeholders to the timeline's lock callback, and otherwise computes a tick from the measure
 * index, picks a chord and passes both to the timeline's beat-selected callback with false.
 */
package chord.view;

import android.view.View;

import java.util.HashMap;



import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord.MeasureChordTimelineView;

// Click on a measure: placeholders report the lock click, other measures report their tick and chord.
public final class ChordClickListener implements View.OnClickListener {
    public final boolean isPlaceholder;
    public final MeasureChordTimelineView timelineView;
    public final HashMap<Integer, Chord> chordsByTick;
    public final int measureIndex;

    public ChordClickListener(final boolean isPlaceholder, final MeasureChordTimelineView timelineView, final int measureIndex, final HashMap<Integer, Chord> chordsByTick) {
        this.isPlaceholder = isPlaceholder;
        this.timelineView = timelineView;
        this.measureIndex = measureIndex;
        this.chordsByTick = chordsByTick;
    }

    @Override
    public void onClick(View v) {
        if (isPlaceholder) {
            if (timelineView.onLockClickListener != null) {
                timelineView.onLockClickListener.invoke();
            }
        } else {
            // The tick is the measure index times beatDurationMs, for example measure 4 at 500
            // gives 2000.
            final long tick = measureIndex * timelineView.beatDurationMs;

            if (timelineView.onBeatSelectedListener != null) {
                // The map is looked up by measureIndex, not by tick.
                Chord chord = chordsByTick.get(measureIndex);

                if (chord == null) {
                    // Fallback search: the first chord whose endTime is after the tick, else the
                    // last chord. With chords ending at 1000 and 3000, tick 2000 picks the second
                    // and tick 4000 the last. An empty list leaves chord null, and null is passed
                    // on.
                    if (! timelineView.chords.isEmpty()) {
                        for (final Chord ch : timelineView.chords) {
                            if (tick < ch.endTime) {
                                chord = ch;
                                break;
                            }
                        }

                        if (chord == null) {
                            chord = timelineView.chords.get(timelineView.chords.size() - 1);
                        }
                    }
                }
                timelineView.onBeatSelectedListener.invoke(tick, chord, false);
            }
        }
    }
}
