/*
 * Holds two resource ids, title and subtitle, both bound as text by TextListAdapter.
 */
package app.subscription;

public final class LabelPair {
	public final int value;
	public final int labelRes;

	public LabelPair(int labelRes, int value) {
		this.value = value;
		this.labelRes = labelRes;
	}
}
