/*
 * Holds one chord of a timeline: its root tone and name, the time span it covers, and the fret and
 * finger arrays that ChordAdapter fills in from ChordNameCache before the chord is drawn.
 */
package chord.view;

import androidx.annotation.NonNull;

import java.util.Arrays;

public final class Chord {
    public final String tone;
    public final String chordName;
    public final int startTime;
    public final int endTime;

    /**
     * Null until a fingering is loaded; ChordAdapter treats null frets as the signal to look up or
     * queue the fingering.
     */
    public int[] frets;
    public int[] fingers;

    public Chord(String tone, String chordName, int startTime, int endTime) {
        this.tone = tone;
        this.chordName = chordName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Returns the highest fret value of at least 1, skipping values below 1, for example {0, 3, 2,
     * -1, 1} gives 3; returns -1 when frets is null or no value reaches 1.
     */
    public int maxFret() {
        if (frets == null) return -1;
        int max = -1;
        for (int i = 0; i < frets.length; i++) {
            final int f = frets[i];
            if (f < 1) continue;
            if (max == -1) {
                max = f;
                continue;
            }
            if (f > max) {
                max = f;
            }
        }
        return max;
    }

    @NonNull
    @Override
    public String toString() {
        return "Chord{" +
                "tone=" + tone +
                ", chord=" + chordName +
                ", frets=" + Arrays.toString(frets) +
                ", fingers=" + Arrays.toString(fingers) +
                '}';
    }
}
