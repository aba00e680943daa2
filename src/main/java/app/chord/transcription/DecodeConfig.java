/*
 * Holds every decoding parameter as public final fields and gives them value equality, so two
 * configs built from equal arguments compare and hash alike. The long constructor stores its
 * arguments unchanged. The masked constructor picks, per field, either its argument or a fixed
 * default. It then delegates to the long one with requireModel false, enableLayeredXHmm true, 4096
 * chunk frames and 96 overlap frames. Float fields go through Float.compare and Float.hashCode,
 * which keeps equals and hashCode in step.
 */
package app.chord.transcription;

public final class DecodeConfig {
	
	// each set bit of defaultsMask selects the default value of the matching parameter
	public DecodeConfig(
		int minChordDurationMs,
		int smoothWindowFrames,
		float nThreshold,
		float transitionStrength,
		boolean lowConfidenceToN,
		boolean enableXHmmForHeadOutput,
		float xhmmTransitionPenalty,
		boolean xhmmStartFromN,
		float layeredPairMismatchPenalty,
		float noChordPenalty,
		float extensionRetentionBoost,
		float rareSuffixBoost,
		float extensionPromotionMargin,
		boolean disableCqtCalibration,
		int defaultsMask
	) {
		// Bits 0x20 and 0x200 are never read, so requireModel and enableLayeredXHmm cannot be
		// picked through this constructor. Example: defaultsMask 0x8005 sets bits 1, 4 and 0x8000.
		// That gives minChordDurationMs 150, nThreshold 0.12 and disableCqtCalibration false, with
		// every other value taken from the arguments. A mask of 0 uses all arguments as given.
		this(
			(defaultsMask & 1) != 0 ? 150 : minChordDurationMs,
			(defaultsMask & 2) != 0 ? 5 : smoothWindowFrames,
			(defaultsMask & 4) != 0 ? 0.12F : nThreshold,
			(defaultsMask & 8) != 0 ? 1.0F : transitionStrength,
			(defaultsMask & 0x10) != 0 ? true : lowConfidenceToN,
			false,
			(defaultsMask & 0x40) != 0 ? true : enableXHmmForHeadOutput,
			(defaultsMask & 0x80) != 0 ? 30.0F : xhmmTransitionPenalty,
			(defaultsMask & 0x100) != 0 ? true : xhmmStartFromN,
			true,
			(defaultsMask & 0x400) != 0 ? 3.0F : layeredPairMismatchPenalty,
			(defaultsMask & 0x800) != 0 ? 0.0F : noChordPenalty,
			(defaultsMask & 0x1000) != 0 ? 1.0F : extensionRetentionBoost,
			(defaultsMask & 0x2000) != 0 ? 1.0F : rareSuffixBoost,
			(defaultsMask & 0x4000) != 0 ? 0.0F : extensionPromotionMargin,
			(defaultsMask & 0x8000) != 0 ? false : disableCqtCalibration,
			4096,
			96
		);
	}
	
	/**
	 * Stores every argument as given with no range checks. Callers must pass consistent values
	 * themselves, such as an overlap that fits within the chunk size.
	 */
	public DecodeConfig(
		int minChordDurationMs,
		int smoothWindowFrames,
		float nThreshold,
		float transitionStrength,
		boolean lowConfidenceToN,
		boolean requireModel,
		boolean enableXHmmForHeadOutput,
		float xhmmTransitionPenalty,
		boolean xhmmStartFromN,
		boolean enableLayeredXHmm,
		float layeredPairMismatchPenalty,
		float noChordPenalty,
		float extensionRetentionBoost,
		float rareSuffixBoost,
		float extensionPromotionMargin,
		boolean disableCqtCalibration,
		int chunkFrames,
		int chunkOverlapFrames
	) {
		this.minChordDurationMs = minChordDurationMs;
		this.smoothWindowFrames = smoothWindowFrames;
		this.nThreshold = nThreshold;
		this.transitionStrength = transitionStrength;
		this.lowConfidenceToN = lowConfidenceToN;
		this.requireModel = requireModel;
		this.enableXHmmForHeadOutput = enableXHmmForHeadOutput;
		this.xhmmTransitionPenalty = xhmmTransitionPenalty;
		this.xhmmStartFromN = xhmmStartFromN;
		this.enableLayeredXHmm = enableLayeredXHmm;
		this.layeredPairMismatchPenalty = layeredPairMismatchPenalty;
		this.noChordPenalty = noChordPenalty;
		this.extensionRetentionBoost = extensionRetentionBoost;
		this.rareSuffixBoost = rareSuffixBoost;
		this.extensionPromotionMargin = extensionPromotionMargin;
		this.disableCqtCalibration = disableCqtCalibration;
		this.chunkFrames = chunkFrames;
		this.chunkOverlapFrames = chunkOverlapFrames;
	}
	
	/**
	 * Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==. So a
	 * config holding NaN still equals itself and its copies. All eighteen fields must match for a
	 * true result.
	 */
	@Override
	public final boolean equals(final Object object) {
		if (this == object) return true;
		if (!(object instanceof DecodeConfig)) return false;
		DecodeConfig config = (DecodeConfig)object;
		if (this.minChordDurationMs != config.minChordDurationMs) return false;
		if (this.smoothWindowFrames != config.smoothWindowFrames) return false;
		if (Float.compare(this.nThreshold, config.nThreshold) != 0) return false;
		if (Float.compare(this.transitionStrength, config.transitionStrength) != 0) return false;
		if (this.lowConfidenceToN != config.lowConfidenceToN) return false;
		if (this.requireModel != config.requireModel) return false;
		if (this.enableXHmmForHeadOutput != config.enableXHmmForHeadOutput) return false;
		if (Float.compare(this.xhmmTransitionPenalty, config.xhmmTransitionPenalty) != 0) return false;
		if (this.xhmmStartFromN != config.xhmmStartFromN) return false;
		if (this.enableLayeredXHmm != config.enableLayeredXHmm) return false;
		if (Float.compare(this.layeredPairMismatchPenalty, config.layeredPairMismatchPenalty) != 0) return false;
		if (Float.compare(this.noChordPenalty, config.noChordPenalty) != 0) return false;
		if (Float.compare(this.extensionRetentionBoost, config.extensionRetentionBoost) != 0) return false;
		if (Float.compare(this.rareSuffixBoost, config.rareSuffixBoost) != 0) return false;
		if (Float.compare(this.extensionPromotionMargin, config.extensionPromotionMargin) != 0) return false;
		if (this.disableCqtCalibration != config.disableCqtCalibration) return false;
		if (this.chunkFrames != config.chunkFrames) return false;
		if (this.chunkOverlapFrames != config.chunkOverlapFrames) return false;
		return true;
	}
	
	/**
	 * Folds the fields in declaration order with the usual 31 multiplier. Float.hashCode follows
	 * the same bit-level rules as Float.compare, so equal configs get equal hashes. A field added
	 * to equals must be added here as well.
	 */
	@Override
	public final int hashCode() {
		int result = 0;
		result = 31 * result + Integer.hashCode(this.minChordDurationMs);
		result = 31 * result + Integer.hashCode(this.smoothWindowFrames);
		result = 31 * result + Float.hashCode(this.nThreshold);
		result = 31 * result + Float.hashCode(this.transitionStrength);
		result = 31 * result + Boolean.hashCode(this.lowConfidenceToN);
		result = 31 * result + Boolean.hashCode(this.requireModel);
		result = 31 * result + Boolean.hashCode(this.enableXHmmForHeadOutput);
		result = 31 * result + Float.hashCode(this.xhmmTransitionPenalty);
		result = 31 * result + Boolean.hashCode(this.xhmmStartFromN);
		result = 31 * result + Boolean.hashCode(this.enableLayeredXHmm);
		result = 31 * result + Float.hashCode(this.layeredPairMismatchPenalty);
		result = 31 * result + Float.hashCode(this.noChordPenalty);
		result = 31 * result + Float.hashCode(this.extensionRetentionBoost);
		result = 31 * result + Float.hashCode(this.rareSuffixBoost);
		result = 31 * result + Float.hashCode(this.extensionPromotionMargin);
		result = 31 * result + Boolean.hashCode(this.disableCqtCalibration);
		result = 31 * result + Integer.hashCode(this.chunkFrames);
		result = 31 * result + Integer.hashCode(this.chunkOverlapFrames);
		return result;
	}
	
	@Override
	public final String toString() {
		return "DecodeConfig(minChordDurationMs=" + this.minChordDurationMs
			+ ", smoothWindowFrames=" + this.smoothWindowFrames
			+ ", nThreshold=" + this.nThreshold
			+ ", transitionStrength=" + this.transitionStrength
			+ ", lowConfidenceToN=" + this.lowConfidenceToN
			+ ", requireModel=" + this.requireModel
			+ ", enableXHmmForHeadOutput=" + this.enableXHmmForHeadOutput
			+ ", xhmmTransitionPenalty=" + this.xhmmTransitionPenalty
			+ ", xhmmStartFromN=" + this.xhmmStartFromN
			+ ", enableLayeredXHmm=" + this.enableLayeredXHmm
			+ ", layeredPairMismatchPenalty=" + this.layeredPairMismatchPenalty
			+ ", noChordPenalty=" + this.noChordPenalty
			+ ", extensionRetentionBoost=" + this.extensionRetentionBoost
			+ ", rareSuffixBoost=" + this.rareSuffixBoost
			+ ", extensionPromotionMargin=" + this.extensionPromotionMargin
			+ ", disableCqtCalibration=" + this.disableCqtCalibration
			+ ", chunkFrames=" + this.chunkFrames
			+ ", chunkOverlapFrames=" + this.chunkOverlapFrames
			+ ")";
	}
	
	/**
	 * The masked constructor's defaults here are 150, 5, 0.12, 1.0 and true, selected by bits 1,
	 * 2, 4, 8 and 0x10.
	 */
	public final int minChordDurationMs;
	public final int smoothWindowFrames;
	public final float nThreshold;
	public final float transitionStrength;
	public final boolean lowConfidenceToN;
	/**
	 * Always false when built through the masked constructor.
	 */
	public final boolean requireModel;
	public final boolean enableXHmmForHeadOutput;
	public final float xhmmTransitionPenalty;
	public final boolean xhmmStartFromN;
	/**
	 * Always true when built through the masked constructor.
	 */
	public final boolean enableLayeredXHmm;
	public final float layeredPairMismatchPenalty;
	public final float noChordPenalty;
	public final float extensionRetentionBoost;
	public final float rareSuffixBoost;
	public final float extensionPromotionMargin;
	public final boolean disableCqtCalibration;
	/**
	 * The masked constructor fixes this at 4096 and chunkOverlapFrames at 96, whatever the mask.
	 */
	public final int chunkFrames;
	public final int chunkOverlapFrames;
}
