/*
 * Builds the format panel: a row of radio buttons, one per FORMATS entry, with the first checked,
 * and an OK button whose click listener gets this view, FORMATS and the group.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.convert.ConvertConfig;
import app.ui.listener.ActionClickListener;

/**
 * The batch screen's format panel; its item is a ConvertConfig. The formats are radio buttons
 * whose ids are their indexes in FORMATS; confirm sets the config's extension and hands it on.
 */
public final class ConvertActionView extends BaseActionView
{
    /**
     * Order matters: each button's id is its index here, so reordering changes which format an id
     * stands for.
     */
    public static final String[] FORMATS = {"mp3", "wav", "aac", "flac", "m4a"};

    public final RadioGroup formatGroup;
    public final Button confirmButton;

    public ConvertActionView(Context context)
    {
        super(context);
        // A fresh ConvertConfig becomes both item and action before any button exists.
        setItem(new ConvertConfig());
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        column.setPadding(pad, pad, pad, pad);
        formatGroup = new RadioGroup(context);
        formatGroup.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < FORMATS.length; i++)
        {
            RadioButton button = new RadioButton(context);
            // Ids run 0 to 4, matching FORMATS indexes, so the checked id can index the array
            // directly.
            button.setId(i);
            button.setText(FORMATS[i].toUpperCase(java.util.Locale.ROOT));
            formatGroup.addView(button);
        }
        // Checking id 0 up front means a format is selected before the user picks one.
        formatGroup.check(0);
        column.addView(formatGroup);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new ActionClickListener(this, 2, FORMATS, formatGroup));
        column.addView(confirmButton);
        addView(column);
    }
}
