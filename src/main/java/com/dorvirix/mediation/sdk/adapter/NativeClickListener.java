/*
 * Routes clicks on native ad views by kind: kind 0 passes the view to AdmobNative.onExitClicked
 * with target as an AdmobNative, and any other kind removes the target MediationFrameLayout from
 * its parent.
 */
package com.dorvirix.mediation.sdk.adapter;

import android.view.View;

import com.dorvirix.mediation.sdk.distribution.MediationFrameLayout;

public final class NativeClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NativeClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                AdmobNative.onExitClicked((AdmobNative) target, view);
                return;
            default:
                // A target whose type does not match its kind fails at this cast with
                // ClassCastException.
                AdmobNative.removeLayoutFromParent((MediationFrameLayout) target, view);
                return;
        }
    }
}
