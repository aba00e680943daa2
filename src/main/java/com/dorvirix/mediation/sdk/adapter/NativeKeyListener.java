/*
 * Passes every key event on a native ad view to AdmobNative.onBackKey, whose result tells Android
 * whether the key was consumed.
 */
package com.dorvirix.mediation.sdk.adapter;

import android.view.KeyEvent;
import android.view.View;

public final class NativeKeyListener implements View.OnKeyListener {
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        return AdmobNative.onBackKey(view, keyCode, event);
    }
}
