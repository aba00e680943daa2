/*
 * Value holder with final fields for a computed curve: a completion time in milliseconds, a
 * completeness flag and a list of float values, compared and hashed by all three.
 */
package app.pitch;

import app.ads2.HashCombiner;

import java.util.ArrayList;

public final class CachedCurve {
    public final long completedMs;
    public final boolean fullyComplete;
    public final ArrayList<Float> curve;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list change equals and
     * hashCode; curve must be non-null because both methods dereference it.
     */
    public CachedCurve(long completedMs, boolean fullyComplete, ArrayList<Float> curve) {
        this.completedMs = completedMs;
        this.fullyComplete = fullyComplete;
        this.curve = curve;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CachedCurve)) {
            return false;
        }
        CachedCurve other = (CachedCurve) o;
        if (completedMs != other.completedMs) {
            return false;
        }
        if (fullyComplete != other.fullyComplete) {
            return false;
        }
        return curve.equals(other.curve);
    }

    @Override
    public int hashCode() {
        int result = HashCombiner.mixBoolean(Long.hashCode(completedMs) * 31, 31, fullyComplete);
        return curve.hashCode() + result;
    }

    @Override
    public String toString() {
        return "CachedCurve(completedMs=" + completedMs + ", fullyComplete=" + fullyComplete + ", curve=" + curve + ")";
    }
}
