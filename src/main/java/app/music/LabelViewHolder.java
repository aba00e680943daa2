/*
 * Holder for a label tile. Its name and icon views are assigned by LabelAdapter.onCreateViewHolder
 * after construction and stay null until then.
 */
package app.music;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LabelViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public ImageView iconView;

    public LabelViewHolder(View itemView) {
        super(itemView);
    }
}
