/*
 * Mutable holder for a float scale and an int count, both starting at zero.
 */
package app.model;

public final class Metrics {
    public float scale;
    public int count;
}
