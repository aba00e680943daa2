package app.dialogs;

import android.view.View;

import app.dispatch.ActionRunnable;

/**
 * Once the input field of a FileActionDialog is on screen, focus and the keyboard are requested
 * for it (ActionRunnable kind 22).
 */
public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    public final Object owner;

    public ViewAttachListener(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        v.post(new ActionRunnable(this, 22));
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
