package control;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.RoundTouchView;

/**
 * Listener of a {@link RoundTouchView} knob: value changes and the start and end of a touch
 * (a double tap released quickly counts as a reset tap).
 */
public interface AdjustSpeedThread {
    void onValueChanged(RoundTouchView view, float value);

    void onStartTrackingTouch(RoundTouchView view);

    void onStopTrackingTouch(RoundTouchView view, boolean resetTap);
}
