package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * A stem track row; the adapter looks its views up and assigns them.
 */
public final class TrackItemHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView titleText;
    public TextView durationText;
    public TextView sizeText;
    public MaterialCheckBox checkBox;

    public TrackItemHolder(View view) {
        super(view);
    }
}
