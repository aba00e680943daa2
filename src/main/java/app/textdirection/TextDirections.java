/*
 * Keeps one shared direction rule as a lambda: it scans a run of text and the first strong
 * character decides its direction. The class cannot be instantiated.
 */
package app.textdirection;

/** The default text direction rule: the first strong directional character decides. */
public final class TextDirections
{
    public static final DirectionAlgorithm defaultHeuristic = (text, start, count) ->
    {
        // The bound also stops at the text's end, so a count past it is clamped. For example,
        // start 3 and count 10 on a five-character text check only indices 3 and 4.
        for (int i = start; i < start + count && i < text.length(); i++)
        {
            switch (Character.getDirectionality(text.charAt(i)))
            {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    return 1;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    return 0;
                default:
                    break;
            }
        }
        // No strong character was found, including when the run is empty, so the direction is left
        // undecided.
        return 2;
    };

    private TextDirections()
    {
    }
}
