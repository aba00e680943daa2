package app.subscription;

import java.util.HashMap;

public final class SelectionGroup {
	// Choices keyed by the id of their feature.
	public HashMap choicesByOption;
	public String label;
	public int iconRes;

	/**
	 * A later item for the same feature id replaces the earlier one. item.option must be non-null.
	 */
	public final void addChoice(SelectionItem item) {
		choicesByOption.put(item.option.id, item);
	}
}
