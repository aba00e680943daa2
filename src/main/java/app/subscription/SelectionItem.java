/*
 * Cell data for one plan feature: a text label, or a check state when the label is null.
 */
package app.subscription;

import donate.billing.Feature;

public final class SelectionItem {
	
	public Feature option;
	public String label;
	public boolean selected;

	public SelectionItem(Feature o, String l) {
		option = o;
		label = l;
		selected = true;
	}

	public SelectionItem() {
	}
}
