package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A file row: name, size and duration, a play button and a second action. The adapter that
 * creates the holder looks the views up and assigns them.
 */
public final class TaskViewHolder extends RecyclerView.ViewHolder {
    public TextView nameText;
    public TextView sizeText;
    public TextView durationText;
    public View primaryAction;
    public View secondaryAction;
    public ImageView typeIcon;

    public TaskViewHolder(View view) {
        super(view);
    }
}
