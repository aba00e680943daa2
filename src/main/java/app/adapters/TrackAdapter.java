/*
 * Shows one row per track with a slider whose value is displayed times 100 as a percentage,
 * colored and labelled by track type. Each slider carries its holder as a view tag, which lets the
 * shared touch and change listeners find the row. Moving the thumb updates the percentage text,
 * and releasing it writes the value into the TaskTrack and forwards a child click. Rows whose
 * track the filter does not accept are disabled and faded. Selection mode is on from construction.
 */
package app.adapters;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

import app.text.StringHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;

public final class TrackAdapter extends SelectableAdapter implements Slider.OnSliderTouchListener, LabelFormatter, Slider.OnChangeListener {

    /**
     * Captured from the first parent in onCreateViewHolder; bindItem reads colors from it, so at
     * least one holder must be created before any bind.
     */
    public Resources resources;

    public TrackAdapter() {
        super(new DiffCallback(2));
        selectionMode=true;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        SliderHolder sh = (SliderHolder) holder;
        TaskTrack item = (TaskTrack) getItem(position);
        sh.slider.setValue(item.progress);
        View sliderView = sh.slider;
        // The tag links the slider back to its holder, because onStopTrackingTouch and
        // onValueChange receive only the slider.
        sliderView.setTag(2131362040, sh);
        // Removing then adding leaves a recycled slider with exactly one registration of each
        // listener.
        sh.slider.removeOnSliderTouchListener(this);
        sh.slider.removeOnChangeListener(this);
        sh.slider.addOnSliderTouchListener(this);
        sh.slider.addOnChangeListener(this);
        sh.slider.setLabelFormatter(this);

        // Tracks the filter does not accept get a disabled slider and texts, faded to 0.3 and the
        // icon to 0.2; accepted tracks are fully opaque.
        boolean checked=isChecked(item);
        sh.slider.setEnabled(checked);
        sh.labelText.setEnabled(checked);
        sh.valueText.setEnabled(checked);

        if(checked){
            sh.icon.setAlpha(1.0F);
            sh.slider.setAlpha(1.0F);
            sh.labelText.setAlpha(1.0F);
            sh.valueText.setAlpha(1.0F);
        }else{
            sh.icon.setAlpha(0.2F);
            sh.slider.setAlpha(0.3F);
            sh.labelText.setAlpha(0.3F);
            sh.valueText.setAlpha(0.3F);
        }

        int iconId = 0;
        int colorId = 0;
        int labelId = 0;
        // Types 1 to 5 each get their own icon, color and label; any other type uses the default
        // set.
        switch (item.type) {
            case 1:
                iconId = 2131231162;
                colorId = 2131100016;
                labelId = 2131886789;
                break;
            case 2:
                iconId = 2131231157;
                colorId = 2131100009;
                labelId = 2131886109;
                break;
            case 3:
                iconId = 2131231159;
                colorId = 2131100011;
                labelId = 2131886242;
                break;
            case 4:
                iconId = 2131231158;
                colorId = 2131100010;
                labelId = 2131886153;
                break;
            case 5:
                iconId = 2131231161;
                colorId = 2131100013;
                labelId = 2131886520;
                break;
            default:
                iconId = 2131231160;
                colorId = 2131100012;
                labelId = 2131886507;
                break;
        }

        ColorStateList csl = resources.getColorStateList(colorId, null);
        sh.labelText.setTextColor(csl);
        sh.valueText.setTextColor(csl);
        sh.slider.setThumbTintList(csl);
        sh.slider.setTrackActiveTintList(csl);
        // withAlpha(51) is about 20% of 255, so the inactive part of the track is a faint version
        // of the same color.
        sh.slider.setTrackInactiveTintList(csl.withAlpha(51));
        sh.labelText.setText(labelId);
        sh.valueText.setText(getFormattedValue(item.progress));
        sh.icon.setImageResource(iconId);
        bindClickListener(sh.icon, sh);
        // Only the icon gets the click binding; any listener left on the row's root view is
        // cleared.
        sh.itemView.setOnClickListener(null);
    }

    @Override
    public void onStartTrackingTouch(@NonNull Slider slider) {

    }

    @Override
    public void onStopTrackingTouch(@NonNull Slider slider) {
        SliderHolder tag = (SliderHolder) slider.getTag(2131362040);
        // A holder with no bound position (-1) or a position past the list end leaves the track
        // unchanged.
        int position = tag.getAdapterPosition();
        if (position != -1 && position < this.getItemCount()) {
            TaskTrack item = (TaskTrack) this.getItem(position);
            item.progress = slider.getValue();
            // Progress is stored before dispatchChildClick, so whatever handles the click sees the
            // new value.
            this.dispatchChildClick(slider, tag, position, item);
        }

    }

    @Override
    public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
        SliderHolder tag = (SliderHolder) slider.getTag(2131362040);
        // Updates the percentage text live while the thumb moves.
        tag.valueText.setText(this.getFormattedValue(slider.getValue()));
    }

    @NonNull
    @Override
    public String getFormattedValue(float value) {
        // The value is scaled by 100 and truncated, so 0.456 gives 45 and the text 45%.
        return StringHelper.intWithSuffix((int) (value * 100.0F), "%", new StringBuilder());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (this.resources == null) {
            this.resources = parent.getResources();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558572, parent, false);
        SliderHolder holder = new SliderHolder(view);
        holder.icon = (ImageView) view.findViewById(2131362280);
        holder.labelText = (TextView) view.findViewById(2131362787);
        holder.slider = (Slider) view.findViewById(2131362596);
        holder.valueText = (TextView) view.findViewById(2131362776);
        return holder;
    }
}
