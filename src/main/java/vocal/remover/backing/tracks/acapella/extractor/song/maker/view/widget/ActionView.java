package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * An editor tool button (cut, fade in/out, speed, start/end time): its own label, followed by the
 * value currently set for that action; {@code setValue(null)} shows the label alone.
 */
public class ActionView extends AppCompatTextView {
    private final CharSequence title;
    private String value;

    public ActionView(Context context) {
        this(context, null);
    }

    public ActionView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        title = getText();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        setText(value == null || value.isEmpty() ? title : title + " " + value);
    }
}
