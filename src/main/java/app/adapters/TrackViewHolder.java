package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one track line inside a task row, kept under a keyed tag of the line's root.
 */
public final class TrackViewHolder {
    public View root;
    public ImageView typeIcon;
    public View actionButton;
    public TextView nameText;
}
