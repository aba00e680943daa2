/*
 * Builds the volume panel: a slider whose value is copied into item and action on every change,
 * and an OK button wired to a ViewClickListener.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.slider.Slider;

import app.player.listener.ViewClickListener;

/**
 * The batch screen's volume panel: a slider from 0 to 200 % (its action is the chosen level as a
 * Float, 1 = unchanged); confirm hands the level on (ViewClickListener 14).
 */
public final class SetVolumeView extends BaseActionView
{
    public static final int DEFAULT_INDEX = 0;

    public final Slider slider;
    public final Button confirmButton;

    public SetVolumeView(Context context)
    {
        super(context);
        // Starts at 1, so confirming without touching the slider keeps the level unchanged.
        setItem(1f);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        column.setPadding(pad, pad, pad, pad);
        slider = new Slider(context);
        slider.setValueFrom(0f);
        slider.setValueTo(2f);
        // 0 to 2 in 0.05 steps gives 41 positions; the starting value 1 lies on that grid.
        slider.setStepSize(0.05f);
        slider.setValue(1f);
        // Shows the level as a percentage, e.g. 0.75 as "75%".
        slider.setLabelFormatter(value -> Math.round(value * 100) + "%");
        // Keeps item and action equal to the current level as a Float, the type
        // BatchActivity.onAction reads as a level.
        slider.addOnChangeListener((s, value, fromUser) -> setItem(value));
        column.addView(slider);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new ViewClickListener(this, 14));
        column.addView(confirmButton);
        addView(column);
    }
}
