package control;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.RoundTouchView;

/**
 * Posted by {@link RoundTouchView} to tell its listener, on the UI thread: 0 = the value changed,
 * 1 = a touch started, 2 = a touch ended (with whether it was a reset tap).
 */
public final class ValueNotifier implements Runnable {
    public final RoundTouchView view;
    public final int kind;
    public final boolean resetTap;

    public ValueNotifier(RoundTouchView view, int kind) {
        this.view = view;
        this.kind = kind;
        this.resetTap = false;
    }

    public ValueNotifier(RoundTouchView view, boolean resetTap) {
        this.view = view;
        this.kind = 2;
        this.resetTap = resetTap;
    }

    @Override
    public void run() {
        AdjustSpeedThread listener = view.sliderChangedListener;
        if (listener == null) {
            return;
        }
        switch (kind) {
            case 0:
                listener.onValueChanged(view, view.value);
                break;
            case 1:
                listener.onStartTrackingTouch(view);
                break;
            default:
                listener.onStopTrackingTouch(view, resetTap);
                break;
        }
    }
}
