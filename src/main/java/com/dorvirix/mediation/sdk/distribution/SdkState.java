package com.dorvirix.mediation.sdk.distribution;

import android.content.Context;

import app.core.TaskHelper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;

public final class SdkState {

    public TaskHelper callback;
    public App app;

    public final HashMap extras = new HashMap();
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final EventHub executor = new EventHub();

    /** Other names the app reads these by. */
    public final HashMap placements = extras;
    public final EventHub eventHub = executor;
    /** Set by the app while it waits for the SDK to start; cleared when the wait ends. */
    public Object lifecycleCallbacks;

    public int phase = 1;

    /**
     * Returns null until app is set, and TimeoutRunnable then skips its reload.
     */
    public Context getContext() {
        ActivityApplication application = app;
        if (application == null) {
            return null;
        }
        return application.getApplicationContext();
    }

    /**
     * Starts the SDK once: ConfigLoader reads assets/mediation.json on a worker thread, installs
     * the placements and initializes each platform's adapter. callback hears when that is done.
     */
    public void start(Context context) {
        if (app == null && context.getApplicationContext() instanceof App) {
            app = (App) context.getApplicationContext();
        }
        if (initialized.get() || !started.compareAndSet(false, true)) {
            return;
        }
        ConfigLoader loader = new ConfigLoader();
        loader.contextRef = new java.lang.ref.WeakReference(context.getApplicationContext());
        loader.manager = this;
        new Thread(loader, "mediation-config").start();
    }
}
