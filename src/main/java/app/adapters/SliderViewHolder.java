/*
 * Holds one row's label, min, max, unit and value texts, a Material Slider and an icon. The
 * constructor only passes the view up, so callers assign every field.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;

public final class SliderViewHolder extends RecyclerView.ViewHolder {
    public View container;
    public TextView labelText;
    public TextView minText;
    public TextView maxText;
    public TextView unitText;
    public Slider slider;
    public ImageView iconView;
    public TextView valueText;

    public SliderViewHolder(View view) {
        super(view);
    }
}
