package slider;

/**
 * Hears which entry of a chooser was picked. A listener implements either callback;
 * onFormatSelected hands over to onSelected.
 */
public interface SliderListener {
    default void onFormatSelected(int index) {
        onSelected(index);
    }

    default void onSelected(int index) {
    }
}
