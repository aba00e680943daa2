/*
 * Watches touches on a MixGroupView to tell a tap on a clip from a long press. On down it finds
 * the topmost child under the finger and, for a long-clickable child, schedules message 2 on the
 * ActionHandler at the long-press timeout. Moving beyond touchSlop cancels that message. Lifting
 * while it is still pending counts as a tap and toggles selection of the pressed clip. Both up and
 * cancel clear the pressed view, end dragging and let the parent intercept touches again.
 */
package app.mix;

import app.dialogs.ActionHandler;
import app.feedback.TypedDispatcher;

import android.view.View;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixGroupView;

public final class MixTouchHandler {
    public int downX;

    public final void onTouchEvent(android.view.MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        ActionHandler actionHandler = this.handler;
        MixItem mixItem = null;
        // Actions 0 to 3 are MotionEvent's down, up, move and cancel; any other value, such as a
        // secondary pointer event, is ignored.
        if (action == 0) {
            this.downX = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            this.downY = y;
            int x = this.downX;
            MixGroupView mixGroupView = this.mixGroupView;
            // Children are searched from the last one because later children draw on top; a point
            // that hits no child leaves view null.
            int childCount = mixGroupView.getChildCount() - 1;
            View view = null;
            // Find the topmost child under the touch point
            while (true) {
                if (childCount < 0) {
                    break;
                }
                View childAt = mixGroupView.getChildAt(childCount);
                if (x >= childAt.getLeft() && x < childAt.getRight() && y >= childAt.getTop() && y < childAt.getBottom()) {
                    view = childAt;
                    break;
                }
                childCount--;
            }
            if (view != null && view.isLongClickable()) {
                // A copy of the down event is kept for the long-press handling, and the previous
                // copy is recycled back to the pool first.
                android.view.MotionEvent previousEvent = this.downEvent;
                if (previousEvent != null) {
                    previousEvent.recycle();
                }
                this.downEvent = android.view.MotionEvent.obtain(motionEvent);
                // Message 2 fires when the long-press timeout has passed
                actionHandler.removeMessages(2);
                // Timing from the event's down time keeps the timeout aligned with the moment the
                // finger touched; any earlier pending message is removed first.
                actionHandler.sendMessageAtTime(actionHandler.obtainMessage(2, 0, 0), this.downEvent.getDownTime() + android.view.ViewConfiguration.getLongPressTimeout());
            }
            // pressedView is set even when null or not long-clickable, so the following up refers
            // to this down's target.
            this.pressedView = view;
            return;
        }
        TypedDispatcher typedDispatcher = this.listener;
        if (action == 1) {
            // A still-pending message 2 means the long-press timeout has not passed, so this up is
            // a tap.
            if (actionHandler.hasMessages(2) && typedDispatcher != null) {
                View pressed = this.pressedView;
                if (pressed != null) {
                    Object tag = pressed.getTag(2131362402);
                    if (tag instanceof MixItem) {
                        mixItem = (MixItem) tag;
                    }
                }
                if (mixItem != null) {
                    MixGroupView groupView = (MixGroupView) typedDispatcher.target;
                    groupView.getClass();
                    // The old selected state is read before clearSelection, and the clip is
                    // selected again only if it was not selected, so tapping a selected clip
                    // deselects it.
                    boolean wasSelected = mixItem.selected;
                    groupView.clearSelection();
                    if (!wasSelected) {
                        mixItem.selected = true;
                        mixItem.waveView.setSelected(true);
                        groupView.selectedItem = mixItem;
                    }
                    groupView.requestLayout();
                    groupView.notifySelectionChanged();
                }
            }
            // Ending the drag returns touch interception to the group's parent.
            this.pressedView = null;
            if (this.dragging) {
                this.dragging = false;
                if (typedDispatcher != null) {
                    ((MixGroupView) typedDispatcher.target).getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            actionHandler.removeMessages(2);
            return;
        }
        if (action != 2) {
            if (action != 3) {
                return;
            }
        } else {
            // Moves within touchSlop on both axes keep the long press pending; a larger move on
            // either axis cancels it.
            if (Math.abs(this.downX - motionEvent.getX()) <= this.touchSlop && Math.abs(this.downY - motionEvent.getY()) <= this.touchSlop) {
                return;
            }
            actionHandler.removeMessages(2);
            return;
        }
        // Cancel does the same cleanup as up but never changes selection.
        this.pressedView = null;
        if (this.dragging) {
            this.dragging = false;
            if (typedDispatcher != null) {
                ((MixGroupView) typedDispatcher.target).getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        actionHandler.removeMessages(2);
    }

    /**
     * handler and mixGroupView must be set before the first down event; listener may be null,
     * which skips selection and the parent call.
     */
    public ActionHandler handler;
    public TypedDispatcher listener;

    public boolean dragging;
    public int downY;
    public int touchSlop;
    public android.view.MotionEvent downEvent;
    public View pressedView;

    public MixGroupView mixGroupView;
}
