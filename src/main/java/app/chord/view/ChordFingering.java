package app.chord.view;

/**
 * Fret and finger positions of a chord.
 */
public final class ChordFingering {
    /**
     * ChordTask assigns these arrays by reference from Chord, without copying them.
     */
    public int[] frets;
    public int[] fingers;
}
