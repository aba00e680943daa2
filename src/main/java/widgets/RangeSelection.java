package widgets;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.SuTimePickerWithTimeline;

/**
 * The selected range of a {@link SuTimePickerWithTimeline}: its two handles and the state of the
 * drag in progress (where it went down, where the grabbed handle was, whether it moved).
 */
public final class RangeSelection {
    public final SuTimePickerWithTimeline view;
    public final SeekHandle start;
    public final SeekHandle end;
    /** Smallest distance in pixels kept between the two handles. */
    public final float minGap;
    public boolean moved;
    public boolean labelTouched;
    public float downX;
    public float lastX;
    public float handleStartX;

    public RangeSelection(SuTimePickerWithTimeline view, float startX, float endX) {
        this.view = view;
        this.start = new SeekHandle(view, startX, true);
        this.end = new SeekHandle(view, endX, false);
        this.minGap = view.handleSize;
    }
}
