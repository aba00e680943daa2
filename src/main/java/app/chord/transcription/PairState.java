/*
 * Holds a triad index, a bass index and a long key as one value usable in hash-based collections.
 * The constructor does not tie pairKey to the two indices, so equality and hashing compare all
 * three fields.
 */
package app.chord.transcription;

public final class PairState {
	
	public final int triadIdx;
	public final int bassIdx;
	public final long pairKey;
	
	public PairState(int triadIdx, int bassIdx, long pairKey) {
		this.triadIdx = triadIdx;
		this.bassIdx = bassIdx;
		this.pairKey = pairKey;
	}
	
	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof PairState)) return false;
		PairState that = (PairState)other;
		if (this.triadIdx != that.triadIdx) return false;
		if (this.bassIdx != that.bassIdx) return false;
		if (this.pairKey != that.pairKey) return false;
		return true;
	}
	@Override
	public final int hashCode() {
		// Long.hashCode mixes both halves of pairKey, so keys differing only in the high 32 bits
		// still hash apart.
		int result = 0;
		result = 31 * result + Integer.hashCode(this.triadIdx);
		result = 31 * result + Integer.hashCode(this.bassIdx);
		result = 31 * result + Long.hashCode(this.pairKey);
		return result;
	}
	@Override
	public final String toString() {
		return "PairState(triadIdx=" + this.triadIdx + ", bassIdx=" + this.bassIdx
				+ ", pairKey=" + this.pairKey + ")";
	}
}
