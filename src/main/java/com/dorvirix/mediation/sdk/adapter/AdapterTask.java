/*
 * Wraps one deferred call into AdmobAdapter as a Runnable: run() casts payload according to kind
 * and forwards it, with the stored adapter, to dispatchInitialize or dispatchInitStatus.
 */
package com.dorvirix.mediation.sdk.adapter;

import android.content.Context;

import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus;

public final class AdapterTask implements Runnable {
    public final AdmobAdapter adapter;
    public final Object payload;
    public final int kind;

    public AdapterTask(AdmobAdapter adapter, Object payload, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final Context context = (Context) payload;
                AdmobAdapter.dispatchInitialize(adapter, context);
                break;
            }
            case 1:
            // Any kind other than 0 lands here, not only 1, so payload must then be an
            // InitializationStatus or the cast throws.
            default: {
                final InitializationStatus status = (InitializationStatus) payload;
                AdmobAdapter.dispatchInitStatus(adapter, status);
                break;
            }
        }
    }
}
