package app.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An action row; the adapter looks its views up and assigns them.
 */
public final class ActionViewHolder extends RecyclerView.ViewHolder {
    public ImageView badge;
    public ImageView icon;
    public TextView label;

    public ActionViewHolder(View view) {
        super(view);
    }
}
