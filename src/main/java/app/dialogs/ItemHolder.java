/*
 * Holds one VolumeSheetController in a final field.
 */
package app.dialogs;

public final class ItemHolder {

    public final VolumeSheetController item;

    public ItemHolder(VolumeSheetController item) {
        this.item = item;
    }
}
