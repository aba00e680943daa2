package app.mix;

/**
 * Receives mix view state changes: tool and undo enablement, edit state, selection count, and a
 * selected or loaded item with its bounds. The default methods map the mix view's other names onto
 * these five. They turn a step count into an undo flag and a boolean into a count of 1 or 0.
 */
public interface MixItemListener {

    void setToolsEnabled(boolean enabled);

    void onMixItemLoaded(boolean selected, MixItem mixItem, int[] bounds);

    void onEditStateChanged(boolean enabled);

    void setUndoEnabled(boolean enabled);

    void onSelectionCountChanged(int count);

    /** The mix view's own names for the same events. */
    default void onReadyChanged(boolean ready) {
        setToolsEnabled(ready);
    }

    default void onSelectionChanged(boolean selected, MixItem mixItem, int[] bounds) {
        onMixItemLoaded(selected, mixItem, bounds);
    }

    default void setHasData(boolean hasData) {
        onEditStateChanged(hasData);
    }

    /**
     * Any positive count enables undo; a count of 0 or less disables it.
     */
    default void setStepCount(int steps) {
        setUndoEnabled(steps > 0);
    }

    default void onStepCountChanged(int steps) {
        setUndoEnabled(steps > 0);
    }

    default void setHasItems(boolean hasItems) {
        onSelectionCountChanged(hasItems ? 1 : 0);
    }
}
