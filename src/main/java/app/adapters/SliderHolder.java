/*
 * Holds the icon, label, slider and value views of one track row; the constructor sets none of
 * them, and TrackAdapter assigns them after inflation.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;

public final class SliderHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView labelText;
    public Slider slider;
    public TextView valueText;

    public SliderHolder(View view) {
        super(view);
    }
}
