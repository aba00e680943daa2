/*
 * Runs one step of the chord queue for kind 0 and rejects every other kind. It removes the head
 * ChordViewRef and may cache the chord's frets and fingers under its formatted name. It applies
 * the chord to the view if the view still wants it, then clears busy and calls drainQueue to start
 * the next entry.
 */
package app.chord.view;

import chord.view.Chord;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord.ChordView;

/**
 * Runnable that performs one of several callbacks chosen by {@code kind}.
 */
public final class ChordTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final boolean flag;

    public ChordTask(int type, Object payload, boolean flag) {
        this.kind = type;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        boolean value  = this.flag;
        Object object = this.payload;
        // kind selects the callback; only the chord-fingering result (0) is used by the app.
        switch (this.kind) {
            case 0:
                ChordNameCache cache = (ChordNameCache) object;
                // Polling here rather than in drainQueue keeps the entry at the head of the queue
                // while its job runs.
                ChordViewRef req = (ChordViewRef) cache.pending.poll();
                if (req != null) {
                    Chord chord = req.chord;
                    if (chord != null) {
                        ChordView view = req.viewRef == null ? null : (ChordView) req.viewRef.get();
                        // flag decides whether the fingering is stored in lruCache.
                        if (value) {
                            ChordFingering fp = new ChordFingering();
                            fp.frets = chord.frets;
                            fp.fingers = chord.fingers;
                            cache.lruCache.put(ChordNameCache.formatChordName(chord), fp);
                        }
                        // Only apply if the view still expects the same chord
                        if (view != null) {
                            Object cur = view.getTag();
                            if (cur != null
                                    && ChordNameCache.formatChordName((Chord) cur).equals(ChordNameCache.formatChordName(chord))) {
                                view.setTag(null);
                                view.setChord(chord);
                            }
                        }
                    }
                }
                // Reached even when poll found nothing or the view was gone, so a missing entry or
                // view does not leave busy set.
                cache.busy.set(false);
                cache.drainQueue();
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + this.kind);
        }
    }
}
