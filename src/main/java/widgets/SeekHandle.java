package widgets;

import android.graphics.Canvas;

import java.util.Locale;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.SuTimePickerWithTimeline;

/**
 * One handle of a {@link RangeSelection}: its x on the track, where its time label is centred,
 * and whether it can be and is being dragged.
 */
public final class SeekHandle {
    public final SuTimePickerWithTimeline view;
    public final boolean isStart;
    public float x;
    public float labelX;
    public boolean active;
    public boolean enabled = true;

    public SeekHandle(SuTimePickerWithTimeline view, float x, boolean isStart) {
        this.view = view;
        this.x = x;
        this.labelX = x;
        this.isStart = isStart;
    }

    /** Draws the handle bar across the track and its time label ("m:ss.s") above it. */
    public static void draw(SeekHandle handle, Canvas canvas) {
        SuTimePickerWithTimeline view = handle.view;
        view.paintLine.setColor(handle.active ? view.colorProgress : view.colorSelectedLine);
        float top = view.topPadding + view.handleSize * 2;
        canvas.drawLine(handle.x, top, handle.x, view.bottomY, view.paintLine);
        canvas.drawCircle(handle.x, top, view.handleSize * 0.5f, view.paintLine);
        float seconds = Math.max(0f, SuTimePickerWithTimeline.xToSeconds(view, handle.x));
        int minutes = (int) (seconds / 60);
        String label = String.format(Locale.US, "%d:%04.1f", minutes, seconds - minutes * 60);
        view.paintText.setColor(view.colorSelectedLine);
        view.paintText.setTextSize(view.handleSize);
        canvas.drawText(label, handle.labelX, view.topPadding + view.handleSize, view.paintText);
    }
}
