/*
 * Holds compressor parameters and ordered sets of included and excluded names, guarded by the
 * object's own monitor. The copy constructor clamps every numeric field into range, and sameAs
 * compares two instances field by field.
 */
package app.audio2;

import java.util.LinkedHashSet;

public final class CompressorSettings {
    public final LinkedHashSet<String> includedNames = new LinkedHashSet<>();
    public final LinkedHashSet<String> excludedNames = new LinkedHashSet<>();

    public float thresholdDb = -24.0f;
    public float ratio = 4.0f;
    public float attackMs = 10.0f;
    public float releaseMs = 120.0f;
    public float kneeDb = 0.0f;
    public float holdMs = 0.0f;
    public float lookaheadMs = 0.0f;

    /**
     * Defaults are not clamped, but they already lie inside the copy constructor's ranges.
     */
    public CompressorSettings() {
    }

    /**
     * A null source gives defaults. Fields are copied under the source's lock, then clamped under
     * this object's lock: threshold -80..0 dB, ratio 1..20, attack 1..500 ms, release 1..2000 ms,
     * knee 0..18 dB, hold 0..200 ms, lookahead 0..5 ms. A NaN fails both comparisons and is kept.
     */
    public CompressorSettings(CompressorSettings value) {
        if (value == null) {
            return;
        }
        synchronized (value) {
            includedNames.addAll(value.includedNames);
            excludedNames.addAll(value.excludedNames);
            thresholdDb = value.thresholdDb;
            ratio = value.ratio;
            attackMs = value.attackMs;
            releaseMs = value.releaseMs;
            kneeDb = value.kneeDb;
            holdMs = value.holdMs;
            lookaheadMs = value.lookaheadMs;
        }
        synchronized (this) {
            if (thresholdDb > 0.0f) {
                thresholdDb = 0.0f;
            } else if (thresholdDb < -80.0f) {
                thresholdDb = -80.0f;
            }
            if (ratio < 1.0f) {
                ratio = 1.0f;
            } else if (ratio > 20.0f) {
                ratio = 20.0f;
            }
            if (attackMs < 1.0f) {
                attackMs = 1.0f;
            } else if (attackMs > 500.0f) {
                attackMs = 500.0f;
            }
            if (releaseMs < 1.0f) {
                releaseMs = 1.0f;
            } else if (releaseMs > 2000.0f) {
                releaseMs = 2000.0f;
            }
            if (kneeDb < 0.0f) {
                kneeDb = 0.0f;
            } else if (kneeDb > 18.0f) {
                kneeDb = 18.0f;
            }
            if (holdMs < 0.0f) {
                holdMs = 0.0f;
            } else if (holdMs > 200.0f) {
                holdMs = 200.0f;
            }
            if (lookaheadMs < 0.0f) {
                lookaheadMs = 0.0f;
            } else if (lookaheadMs > 5.0f) {
                lookaheadMs = 5.0f;
            }
        }
    }

    /**
     * Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. The name sets
     * compare by content and ignore insertion order. Locks this object first, then other, which
     * must be non-null.
     */
    public final synchronized boolean sameAs(CompressorSettings other) {
        synchronized (other) {
            return Float.compare(thresholdDb, other.thresholdDb) == 0 &&
                    Float.compare(ratio, other.ratio) == 0 &&
                    Float.compare(attackMs, other.attackMs) == 0 &&
                    Float.compare(releaseMs, other.releaseMs) == 0 &&
                    Float.compare(kneeDb, other.kneeDb) == 0 &&
                    Float.compare(holdMs, other.holdMs) == 0 &&
                    Float.compare(lookaheadMs, other.lookaheadMs) == 0 &&
                    includedNames.equals(other.includedNames) &&
                    excludedNames.equals(other.excludedNames);
        }
    }

    public final synchronized float getLookaheadMs() {
        return lookaheadMs;
    }
}
