/*
 * Holds the shaped thumbnail, title, size and checkbox views of one thumbnail row; the constructor
 * sets none of them, and ThumbnailAdapter fills them after inflating.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.imageview.ShapeableImageView;

public final class ThumbnailHolder extends RecyclerView.ViewHolder {

    public ShapeableImageView thumbnail;
    public TextView titleText;
    public TextView sizeText;
    public MaterialCheckBox checkBox;

    public ThumbnailHolder(View view) {
        super(view);
    }
}
