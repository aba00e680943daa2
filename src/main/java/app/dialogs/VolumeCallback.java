package app.dialogs;

/**
 * Told when a bottom sheet's confirm button is pressed, before the sheet closes.
 */
public interface VolumeCallback {
    void onConfirmed();
}
