/*
 * Pairs a chord with a soft reference to its view and stamps the view's tag with that chord;
 * ChordTask compares against that tag before applying the chord.
 */
package app.chord.view;

import java.lang.ref.SoftReference;

import chord.view.Chord;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord.ChordView;

public final class ChordViewRef {
    public final SoftReference viewRef;
    public final Chord chord;

    public ChordViewRef(ChordView view, Chord chord) {
        view.setTag(chord);
        this.viewRef = new SoftReference(view);
        this.chord = chord;
    }
}
