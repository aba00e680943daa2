/*
 * Combines a SeekBar with a text label that follows its thumb, both inflated from a layout
 * resource. The container intercepts every touch and hands it to the seek bar, so dragging
 * anywhere in the view moves the bar. On each progress change it asks the MixEditListener for the
 * label text and moves the label by its start margin to sit over the thumb. It then passes the
 * event on to the external listener; start and stop tracking events are passed straight through.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import app.actions.ManageActivityAction;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.editor.MixEditListener;

public class TextSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    public SeekBar seekBar;
    public TextView label;
    public LinearLayout.LayoutParams labelParams;
    public SeekBar.OnSeekBarChangeListener externalListener;
    public MixEditListener formatter;

    public TextSeekBar(Context context) {
        super(context);
        init();
    }

    public TextSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), 2131558617, this);

        seekBar = findViewById(2131361974);
        // Max starts at 100; setMax can change it later.
        seekBar.setMax(100);
        label = findViewById(2131362776);
        // The inner bar always reports to this view, which relays events to externalListener.
        seekBar.setOnSeekBarChangeListener(this);

        labelParams = (LinearLayout.LayoutParams) label.getLayoutParams();
        // The label keeps the layout params it was inflated with; wrap-content params are made
        // only when it has none, so setMarginStart below always has an object to change.
        if (labelParams == null) {
            labelParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            label.setLayoutParams(labelParams);
        }
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch, including touches on the label, to onTouchEvent below.
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        View seek = seekBar;
        if (seek == null) {
            return super.onTouchEvent(event);
        } else {
            return seek.onTouchEvent(event);
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int max = this.seekBar.getMax();

        // A zero max would divide by zero in the position maths below.
        if (max == 0) {
            return;
        }

        if (formatter != null) {
            String format = formatter.formatProgress(this, progress, fromUser);
            label.setText(format);
        }

        int width = getWidth();
        int barWidth = width - this.seekBar.getPaddingStart() - this.seekBar.getPaddingEnd();

        // measure the label to get its width
        TextView textView = label;
        // Measured with no constraints to get the natural width of the text just set, before the
        // next layout pass.
        textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int textW = textView.getMeasuredWidth();

        // centre the label over the thumb position
        int paddingStart = this.seekBar.getPaddingStart();
        // View width 400, seek bar paddings of 16, max 100, progress 50 and a 40-pixel label give
        // barWidth 368, a thumb offset of 184 and a margin of 16 + 184 - 20 = 180.
        int progressD = progress * barWidth / max;
        int pos = paddingStart + progressD - (textW / 2);

        // check bounds of control
        int end = getWidth() - textW;
        // Clamped so the label stays between the left edge and the right edge minus its own width.
        pos = Math.max(pos, 0);
        pos = Math.min(pos, end);

        // set the margin on text
        labelParams.setMarginStart(pos);
        label.setLayoutParams(labelParams);

        if (externalListener != null) {
            externalListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (externalListener != null) {
            externalListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (externalListener != null) {
            externalListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * Replaces only the relayed listener; the inner SeekBar keeps this view as its listener.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.externalListener = listener;
    }

    public void setOnTextSeekBarChangeListener(MixEditListener listener) {
        this.formatter = listener;
    }

    public void setMax(int max) {
        this.seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        this.seekBar.setProgress(progress);
        // After setting the value, posts a ManageActivityAction built from the progress, 12 and
        // this view to the seek bar's message queue, so it runs later on the UI thread.
        this.seekBar.post(new ManageActivityAction(progress, 12, this));
    }

    public void setProgressTintList(ColorStateList tint) {
        this.seekBar.setProgressTintList(tint);
    }

    public void setThumbTintList(ColorStateList tint) {
        this.seekBar.setThumbTintList(tint);
    }
}
