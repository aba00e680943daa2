/*
 * Holds the two floats nProb and chordMass as a value object. equals and hashCode use
 * Float.compare and Float.hashCode, so NaN matches NaN and 0.0 differs from -0.0, with equal
 * objects always hashing alike.
 */
package app.chord.transcription;

public final class HmmPriorConfig {
	
	public HmmPriorConfig(final float nProb, final float chordMass) {
		this.nProb = nProb;
		this.chordMass = chordMass;
	}
	
	@Override
	public final boolean equals(final Object other) {
		if (this == other) return true;
		if (!(other instanceof HmmPriorConfig)) return false;
		HmmPriorConfig that = (HmmPriorConfig)other;
		if (Float.compare(this.nProb, that.nProb) != 0) return false;
		if (Float.compare(this.chordMass, that.chordMass) != 0) return false;
		return true;
	}
	@Override
	public final int hashCode() {
		int result = 0;
		result = 31 * result + Float.hashCode(this.nProb);
		result = 31 * result + Float.hashCode(this.chordMass);
		return result;
	}
	@Override
	public final String toString() {
		return "HmmPriorConfig(nProb=" + this.nProb + ", chordMass=" + this.chordMass + ")";
	}
	
	public final float nProb;
	public final float chordMass;
}
