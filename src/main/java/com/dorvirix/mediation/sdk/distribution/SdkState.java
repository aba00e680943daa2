package com.dorvirix.mediation.sdk.distribution;

import android.content.Context;

import app.core.TaskHelper;
import app.ui.listener.ComponentHolder;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;

public final class SdkState {

    public TaskHelper callback;
    public App app;

    public final HashMap extras = new HashMap();
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final ComponentHolder executor = new ComponentHolder(17);

    public int phase = 1;

    /**
     * Returns null until app is set, and TimeoutRunnable then skips its reload.
     */
    public Context getContext() {
        ActivityApplication application = app;
        if (application == null) {
            return null;
        }
        return application.holder.context;
    }
}
