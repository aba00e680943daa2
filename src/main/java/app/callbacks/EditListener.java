package app.callbacks;

/**
 * Receives the value an edit control settled on (a Float volume or speed, an Integer fade level).
 * Listeners implement onValueChanged or onSliderChanged; onValueChosen hands over to them.
 */
public interface EditListener {
    default void onValueChosen(Object value) {
        onValueChanged(value);
    }

    default void onValueChanged(Object value) {
        onSliderChanged(value);
    }

    default void onSliderChanged(Object value) {
    }
}
