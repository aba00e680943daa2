/*
 * Plain holder of a label with float start and end values.
 */
package app.mix;

public final class MixSegment {
    public String label;
    public float start;
    public float end;
}
