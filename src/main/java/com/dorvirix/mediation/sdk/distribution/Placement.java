/*
 * Runs one ad request for a placement id across its adapters, loading all of them at once and
 * picking the first loaded one in list order. loadAdapters starts them and arms a timeout,
 * checkResults decides and posts the outcome to the main-thread handler, and reset cancels pending
 * work and releases the adapters. adapterIndex holds the winner, with -1 meaning none, and
 * finished stops the timeout from deciding again. When the first adapter's type is "feed", a win
 * schedules a refresh after 1800000 ms, which is thirty minutes.
 */
package com.dorvirix.mediation.sdk.distribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import listener.EventListener2;

public final class Placement implements AdapterCallback {

    public final String placementName;
    public final String pid;

    public final Handler handler;
    public final ArrayList adapters = new ArrayList();
    public EventListener2 listener;
    public TimeoutRunnable timeoutTask;

    public AdEventListener callback;
    public int errorCode, attempts;
    public String failReason;
    public long startTime;

    /**
     * Checked by TimeoutRunnable so that a forced decision is skipped once a result exists.
     */
    public volatile boolean finished;
    public int adapterIndex;

    public Placement(String name, String pid) {
        this.placementName = name;
        this.pid = pid;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final AdAdapter getCurrentAdapter() {
        int i = adapterIndex;
        if (i >= 0 && i < adapters.size()) {
            return (AdAdapter) adapters.get(adapterIndex);
        }
        return null;
    }

    public final boolean isCurrentLoaded() {
        AdLog.logDebug("check pid<%s> load status.", pid);
        AdAdapter adapter = getCurrentAdapter();
        boolean status = adapter != null && adapter.isLoaded();
        AdLog.logDebug("target index<%d> for pid<%s> loaded:%s", adapterIndex, pid, status);
        return status;
    }

    public final void loadAdapters(Context context, float timeout) {
        AdLog.logDebug("placement<%s, %s> load", placementName, pid);
        if (adapters.isEmpty()) {
            AdLog.logWarning("there is no adapter for pid<%s> to load", pid);
            return;
        }
        if (context == null) {
            AdLog.logWarning("context is null for pid<%s> to load", pid);
            return;
        }
        finished = false;
        // Until checkResults picks a new winner, isCurrentLoaded reports false.
        adapterIndex = -1;
        int size = adapters.size();
        for (int i = 0; i < size; i++) {
            AdAdapter adapter = (AdAdapter) adapters.get(i);
            AdLog.logDebug("adapter<%s, %s> load on pid<%s> index<%d>",
                    adapter.name, adapter.type, pid, i);
            adapter.load(context);
        }
        // timeout is in seconds, so 2.5 becomes 2500 ms; zero or less arms no timeout at all.
        if (timeout > 0) {
            if (timeoutTask == null) {
                timeoutTask = new TimeoutRunnable(this, 0);
            }
            handler.postDelayed(timeoutTask,(long) (timeout * 1000));
        }
        EventListener2 listener = this.listener;
        if (listener != null) {
            listener.onAdClosed(pid);
        }
    }

    /**
     * The first loaded adapter wins. Without force, a pending adapter ahead of it ends the walk
     * and keeps priority: [A pending, B loaded] returns with no result, while force=true skips A
     * and picks B. Reaching the end of the walk means every adapter failed or force was set, so a
     * failure is posted.
     */
    public final void checkResults(boolean force) {
        for (AdAdapter adapter : (ArrayList<AdAdapter>) adapters) {
            if (adapter.isLoaded()) {
                finished = true;
                adapterIndex = adapters.indexOf(adapter);
                AdLog.logDebug("placement<%s, %s> success. adapter<%s, %s> target<%d> rejected:%b",
                        placementName, pid, adapter.name, adapter.type, adapterIndex, finished);
                Handler handler = this.handler;
                // Cancels the pending timeout and any earlier refresh.
                handler.removeCallbacksAndMessages(null);
                if (!adapters.isEmpty() && "feed"
                        .equals(((AdAdapter) adapters.get(0)).type)) {
                    handler.postDelayed(new TimeoutRunnable(this, 1), 1800000L);
                }
                handler.post(new CallbackRunnable(this, callback, adapter, 1));
                return;
            }

            if (!adapter.isFailed() && !force) {
                return;
            }
        }
        finished = true;
        adapterIndex = -1;
        // A reason set elsewhere is kept.
        if (null == failReason) {
            failReason = "all adapter time out";
        }
        handler.post(new ResultNotifier(this, callback, failReason, errorCode));
    }

    public final void reset() {
        finished = false;
        adapterIndex = -1;
        attempts = 0;
        startTime = 0L;
        callback = null;
        handler.removeCallbacksAndMessages(null);
        for (AdAdapter item : (ArrayList<AdAdapter>) adapters) {
            item.release();
        }
    }
}
