package picker;

/**
 * Told which segment of a join time picker is selected.
 */
public interface SelectionListener {
    void onSelectionChanged(int index);
}
