package app.chord.transcription;

import arrays.ArrayUtils;

/**
 * Block sizes of the feature vector and their sum.
 */
public abstract class FeatureLayout {
	public static final int[] featureShape = {73, 13, 4, 4, 3, 3};
	/**
	 * Block sum: 73 + 13 + 4 + 4 + 3 + 3 = 100 floats.
	 */
	public static final int featureSize = ArrayUtils.sum(FeatureLayout.featureShape);
}
