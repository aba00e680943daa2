/*
 * A mutable holder for playback settings (enabled flag, bpm, volume, balance and rate) with value
 * equality over all five fields, a matching hash and a readable string form.
 */
package app.dialogs;

import app.ads2.HashCombiner;
import text.Strings;

public final class PlaybackState {

    public boolean enabled;
    public int bpm, volumePercent, balancePercent, rateLevel;

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PlaybackState)) {
            return false;
        }
        PlaybackState other = (PlaybackState) object;
        if (this.enabled != other.enabled) {
            return false;
        }
        if (this.bpm != other.bpm) {
            return false;
        }
        if (this.volumePercent != other.volumePercent) {
            return false;
        }
        if (this.balancePercent != other.balancePercent) {
            return false;
        }
        return this.rateLevel == other.rateLevel;
    }

    @Override
    public final int hashCode() {
        // Feeds the fields into nested HashCombiner.combine calls in the order enabled, bpm,
        // volumePercent, balancePercent, passing 31 each time, then adds rateLevel, which
        // Integer.hashCode returns unchanged; it uses the same five fields as equals, so states
        // that compare equal hash alike.
        return HashCombiner.combine(this.balancePercent,
                HashCombiner.combine(this.volumePercent,
                        HashCombiner.combine(this.bpm, Boolean.hashCode(this.enabled) * 31, 31), 31), 31) + Integer.hashCode(this.rateLevel);
    }

    @Override
    public final String toString() {
        boolean enabled = this.enabled;
        int bpm = this.bpm;
        int volumePercent = this.volumePercent;
        int balancePercent = this.balancePercent;
        int rateLevel = this.rateLevel;
        StringBuilder sb = new StringBuilder("State(enabled=");
        sb.append(enabled);
        sb.append(", bpm=");
        sb.append(bpm);
        sb.append(", volumePercent=");
        // The helpers receive the remaining labels and values in order, so the result reads
        // State(enabled=..., bpm=..., volumePercent=..., balancePercent=..., rateLevel=...).
        Strings.appendPairs(sb, volumePercent, ", balancePercent=", balancePercent, ", rateLevel=");
        return Strings.appendLastAndBuild(rateLevel, ")", sb);
    }
}
