/*
 * Holds five transition probabilities as a value object with field-by-field equality. No
 * constructor check ties them together: values need not lie in 0 to 1 or sum to anything. equals
 * uses Float.compare, so NaN fields still match and 0.0 differs from -0.0.
 */
package app.chord.transcription;

public final class HmmTransitionConfig {
	
	public HmmTransitionConfig(
			final float sameProb,
			final float toNProb,
			final float fromNProb,
			final float changeRootProb,
			final float changeQualityProb
	) {
		this.sameProb = sameProb;
		this.toNProb = toNProb;
		this.fromNProb = fromNProb;
		this.changeRootProb = changeRootProb;
		this.changeQualityProb = changeQualityProb;
	}
	
	@Override
	public final boolean equals(final Object other) {
		if (this == other) return true;
		if (!(other instanceof HmmTransitionConfig)) return false;
		HmmTransitionConfig that = (HmmTransitionConfig)other;
		// All five fields must match, in any order of evaluation, since each mismatch returns
		// false at once.
		if (Float.compare(this.sameProb, that.sameProb) != 0) return false;
		if (Float.compare(this.toNProb, that.toNProb) != 0) return false;
		if (Float.compare(this.fromNProb, that.fromNProb) != 0) return false;
		if (Float.compare(this.changeRootProb, that.changeRootProb) != 0) return false;
		if (Float.compare(this.changeQualityProb, that.changeQualityProb) != 0) return false;
		return true;
	}
	@Override
	public final int hashCode() {
		int result = 0;
		// Folds fields in the same order as equals with the 31 multiplier. Float.hashCode agrees
		// with Float.compare, so equal configs hash equally.
		result = 31 * result + Float.hashCode(this.sameProb);
		result = 31 * result + Float.hashCode(this.toNProb);
		result = 31 * result + Float.hashCode(this.fromNProb);
		result = 31 * result + Float.hashCode(this.changeRootProb);
		result = 31 * result + Float.hashCode(this.changeQualityProb);
		return result;
	}
	@Override
	public final String toString() {
		return "HmmTransitionConfig(sameProb=" + this.sameProb + ", toNProb=" + this.toNProb
				+ ", fromNProb=" + this.fromNProb + ", changeRootProb=" + this.changeRootProb
				+ ", changeQualityProb=" + this.changeQualityProb + ")";
	}
	
	public final float sameProb;
	public final float toNProb;
	public final float fromNProb;
	public final float changeRootProb;
	public final float changeQualityProb;
}
