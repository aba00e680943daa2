package app.textdirection;

/** Decides the direction of a run of text: 0 right-to-left, 1 left-to-right, 2 undecided. */
public interface DirectionAlgorithm
{
    int checkRtl(CharSequence text, int start, int count);
}
