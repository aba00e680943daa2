package picker;

import android.graphics.Canvas;
import android.graphics.Paint;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TrimTimePicker;

/**
 * One pin of a TrimTimePicker block: start tells the left pin from the right one, pos is its
 * place on the timeline (px), drawX where it is drawn, y the bottom of its line. The active pin
 * is the one being dragged; a disabled pin is drawn faded and can't be grabbed.
 */
public final class RangeHandle {
    public final TrimTimePicker picker;
    public final boolean start;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float pos;
    public float drawX;
    public float y;
    public boolean active;
    public boolean selected;
    public boolean enabled = true;

    public RangeHandle(TrimTimePicker picker, boolean start) {
        this.picker = picker;
        this.start = start;
    }

    /** A vertical line down to y with a grip turned inwards (right of a start pin, left of an end pin). */
    public static void draw(RangeHandle handle, Canvas canvas) {
        TrimTimePicker picker = handle.picker;
        Paint paint = handle.paint;
        paint.setColor(picker.lineColor);
        paint.setAlpha(!handle.enabled ? 90 : (handle.active || handle.selected) ? 255 : 200);
        float size = Math.max(2f, picker.handleSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, size / 3f));
        canvas.drawLine(handle.drawX, 0f, handle.drawX, handle.y, paint);
        paint.setStyle(Paint.Style.FILL);
        float left = handle.start ? handle.drawX : handle.drawX - size * 2f;
        canvas.drawRect(left, handle.y - size * 3f, left + size * 2f, handle.y, paint);
    }
}
