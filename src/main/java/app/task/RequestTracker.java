/*
 * Serves three roles, chosen by the constructor and recorded in kind, reusing two untyped fields.
 * Kind 1 keeps the application context and a NetworkReceiver, which unregisterReceiver uses. Kind
 * 0 keeps an Executor, a flag and a HashSet. Kind 2 keeps a weakly held set of requests plus a
 * list of pending ones, and removeRequest, pauseAll and toString cast to those. Each method casts
 * the fields to the types of one kind, so it only fits trackers built that way.
 */
package app.task;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import monitor.NetworkReceiver;
import monitor.SurfaceListener;

import util.CollectionUtil;

import request.Request;
import request.RequestWorker;

import text.Strings;

public final class RequestTracker {

    /**
     * Its type depends on kind: the application Context for kind 1, an Executor for kind 0, or a
     * set of requests with weak keys for kind 2.
     */
    public final Object requests;
    public final Object pendingRequests;

    public final int kind;

    public boolean paused;

    public RequestTracker(Context adapter, Handler handler, final SurfaceListener surfaceListener) {
        kind = 1;
        requests = adapter.getApplicationContext();

        pendingRequests = new NetworkReceiver(this, handler, surfaceListener);

    }

    public RequestTracker(Executor incrementHandler, boolean z, HashSet hashSet) {
        kind = 0;
        requests = incrementHandler;
        paused = z;
        pendingRequests = hashSet;
    }

    public RequestTracker() {
        kind = 2;
        // Backed by a WeakHashMap, so a request that nothing else references can drop out of the
        // set.
        requests = Collections.newSetFromMap(new WeakHashMap());
        // A plain list that holds strong references to requests parked by pauseAll until
        // removeRequest takes them out.
        pendingRequests = new ArrayList();
    }

    public boolean removeRequest(Request request) {
        if (request == null) {
            // A null request counts as handled and returns true.
            return true;
        }
        Set hashSet = (Set) requests;
        boolean z = false;
        // The set removal is stored first, and the list removal is the left side of the ||, so
        // both collections are always updated; cancel runs only if either of them held the
        // request.
        boolean remove = hashSet.remove(request);
        if (((ArrayList) pendingRequests).remove(request) || remove) {
            z = true;
        }
        if (z) {
            ((RequestWorker) request).cancel();
        }
        return z;
    }

    public void pauseAll() {
        // Loops over the list returned by CollectionUtil.snapshot instead of the live weak set.
        for (Request request : (ArrayList<Request>) CollectionUtil.snapshot((Set) requests)) {
            if (!((RequestWorker) request).isFinished()) {
                // Requests in status 6 are left alone.
                int status;
                synchronized (((RequestWorker) request).lock) {
                    status = ((RequestWorker) request).status == 6 ? 1 : 0;
                }
                // Each unfinished request not in status 6 is cancelled. When the tracker is not
                // paused the request restarts at once; otherwise it is parked in pendingRequests.
                if (status == 0) {
                    ((RequestWorker) request).cancel();
                    if (!paused) {
                        ((RequestWorker) request).restart();
                    } else {
                        ((ArrayList) pendingRequests).add(request);
                    }
                }
            }
        }
    }

    public void unregisterReceiver() {
        // For kind 1, paused marks that the receiver is registered, so a second call does nothing.
        if (paused) {
            ((Context) requests).unregisterReceiver(((NetworkReceiver) pendingRequests));
            paused = false;
        }
    }

    @Override
    public String toString() {
        // Only kind 2 appends its request count and paused flag. For example, with 3 requests the
        // text is the default string, then "{numRequests=3, isPaused=", then what
        // Strings.appendFlag adds for the flag and "}".
        switch (kind) {

            case 2:
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(super.toString());
                stringBuilder.append("{numRequests=");
                stringBuilder.append(((Set) requests).size());
                stringBuilder.append(", isPaused=");
                return Strings.appendFlag(stringBuilder, paused, "}");

            default:
                return super.toString();
        }
    }
}
