package picker;

/**
 * Told which item of a trim time picker is selected.
 */
public interface SelectedItemListener {
    void onSelectedItemChanged(int index);
}
