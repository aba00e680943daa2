package chord.view;

/**
 * Told which chord of a chord list is now selected.
 */
public interface OnChordSelectedListener {
    void onChordSelected(int position, Chord chord);
}
