/*
 * Holds one row's icon, thumbnail and label; the constructor leaves them null for callers to
 * assign.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public ImageView thumbnail;
    public TextView label;

    public ThumbnailViewHolder(View view) {
        super(view);
    }
}
