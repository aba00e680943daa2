package picker;

import android.graphics.Canvas;
import android.graphics.Paint;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.SuTimePicker;

/**
 * One thumb of a SuTimePicker segment: position is its place on the track (px), drawX where it
 * is drawn (it may be pushed aside so narrow segments stay visible), y the bottom of its line.
 * The active thumb is the one being dragged; a disabled thumb is drawn dimmed and can't be
 * grabbed.
 */
public final class SegmentHandle {
    public final SuTimePicker picker;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float position;
    public float drawX;
    public float y;
    public boolean active;
    public boolean selected;
    public boolean enabled = true;

    public SegmentHandle(SuTimePicker picker) {
        this.picker = picker;
    }

    /** A vertical line from the top margin to y, with a round grip at y. */
    public static void draw(SegmentHandle handle, Canvas canvas) {
        SuTimePicker picker = handle.picker;
        Paint paint = handle.paint;
        int color = !handle.enabled ? picker.dimmedColor : (handle.active || handle.selected) ? picker.selectedColor : picker.textColor;
        paint.setColor(color);
        float stroke = Math.max(1f, picker.strokeWidth / 4f);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(handle.drawX, picker.topMargin, handle.drawX, handle.y, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(handle.drawX, handle.y, Math.max(stroke * 2f, picker.strokeWidth * 0.6f), paint);
    }
}
