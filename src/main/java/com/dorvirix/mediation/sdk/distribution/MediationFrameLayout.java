/*
 * FrameLayout that tells an optional DisplayListener when it is attached to or detached from a
 * window, so an ad view can react to appearing and disappearing.
 */
package com.dorvirix.mediation.sdk.distribution;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediationFrameLayout extends FrameLayout {
    public DisplayListener callback;

    public MediationFrameLayout(Context context) {
        super(context);
    }

    public MediationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediationFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener is told after the superclass attach work; with no callback set, attach and
     * detach behave like a plain FrameLayout.
     */
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayListener callback = this.callback;
        if (callback != null) {
            callback.onDisplay();
        }
    }

    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DisplayListener callback = this.callback;
        if (callback != null) {
            callback.onDismiss();
        }
    }

    public void setCallback(DisplayListener callback) {
        this.callback = callback;
    }
}
