/*
 * Forwards scroll changes to a MixSeekGroupView listener and signals the end of a scroll through
 * scrollEndHandler. Touch events record whether a finger is down. On release or cancel, message 1
 * is scheduled 100 ms later and a scroll end is marked pending. Each scroll change reports to the
 * listener whether the scroll happened under a finger and refreshes its ready and data state.
 * While an end is pending, each change pushes the message back by another 100 ms.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix;

import app.dialogs.ActionHandler;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import app.mix.MixScrollListener;

public class MixHorizontalScrollView extends HorizontalScrollView {

    /**
     * Gets message 1 100 ms after a release, or after the last scroll change while an end is
     * pending.
     */
    public final ActionHandler scrollEndHandler;
    public boolean scrollStarted;
    public boolean touching;
    /**
     * Set when a scroll change arrives while a finger is down; passed on to the listener as
     * isPlaybackActive.
     */
    public boolean scrolledWhileTouching;
    public boolean pendingScrollEnd;
    public boolean detached;
    public MixScrollListener scrollListener;

    public MixHorizontalScrollView(Context context) {
        super(context);
        this.scrollEndHandler = new ActionHandler(this, Looper.getMainLooper(), 6);
    }

    public MixHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scrollEndHandler = new ActionHandler(this, Looper.getMainLooper(), 6);
    }

    public MixHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scrollEndHandler = new ActionHandler(this, Looper.getMainLooper(), 6);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.detached = false;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.detached = true;
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        MixScrollListener listener = this.scrollListener;
        if (listener != null) {
            boolean userTouching = false;
            if (this.touching) {
                this.scrolledWhileTouching = true;
            }
            // On the first change while scrollStarted is clear, any pending end is dropped and the
            // flag is set.
            if (!this.scrollStarted) {
                this.pendingScrollEnd = false;
                this.scrollStarted = true;
                userTouching = this.scrolledWhileTouching;
                ((MixSeekGroupView) listener).isPlaybackActive = userTouching;
            }
            Math.max(0, l);
            userTouching = this.scrolledWhileTouching;
            MixSeekGroupView seekView = (MixSeekGroupView) listener;
            seekView.isPlaybackActive = userTouching;
            if (seekView.dataStateListener != null) {
                // The ready state follows whether any lane has room at the new playhead, and the
                // listener hears of it only when it changes.
                boolean hasActive = seekView.groupView.hasActiveLine();
                if (hasActive != seekView.isReady) {
                    seekView.isReady = hasActive;
                    seekView.dataStateListener.onReadyChanged(hasActive);
                }
            }
            ((MixSeekGroupView) listener).updateHasDataState();
            // Each change while an end is pending restarts the 100 ms wait, so the message fires
            // only after scrolling, including a fling, has been quiet that long.
            if (this.pendingScrollEnd) {
                ActionHandler handler = this.scrollEndHandler;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 100L);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.touching = false;
                this.pendingScrollEnd = true;
                ActionHandler handler = this.scrollEndHandler;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 100L);
                break;
            case MotionEvent.ACTION_MOVE:
                this.touching = true;
                break;
        }
        // The flags are recorded first; the default scrolling then handles the event and its
        // result is returned.
        return super.onTouchEvent(ev);
    }

    public void setMixOnScrollChangeListener(MixScrollListener listener) {
        this.scrollListener = listener;
    }
}
