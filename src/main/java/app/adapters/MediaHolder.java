/*
 * Holds the title, artist, size, path and checkbox views of a media row; the constructor sets none
 * of them, and MixedAdapter fills them after inflating.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class MediaHolder extends RecyclerView.ViewHolder {

    public TextView titleText;
    public TextView artistText;
    public TextView sizeText;
    public TextView pathText;
    public MaterialCheckBox checkBox;

    public MediaHolder(View view) {
        super(view);
    }
}
