/*
 * Base class for one ad source attached to a placement: it holds the source's settings map, a load
 * and show state, and the Placement that receives its events. A subclass initializes the platform
 * SDK, loads in loadInternal and reports back through onLoadSuccess, onLoadFailure and the
 * show-side callbacks. Those callbacks update the Placement's chosen index and results, or post
 * event tasks to the Placement's handler. load and release wrap the subclass hooks, so the state
 * passes through ST_NONE and ST_LOADING first.
 */
package com.dorvirix.mediation.sdk.distribution;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import events.AdEventTask;
import listener.AdError;

/**
 * 广告适配器
 */
public abstract class AdAdapter {
    /**
     * Every state from ST_SHOWING upward includes the ST_LOAD_SUCCESS bit (2), while
     * ST_LOAD_FAILURE (4) does not. ST_SHOW_SUCCESS, ST_CLICKED, ST_IMPRESSION and ST_CLOSED also
     * carry bit 32, and ST_SHOW_FAILURE (66) does not.
     */
    protected static final int ST_LOADING = 1;
    protected static final int ST_LOAD_SUCCESS = 2;
    protected static final int ST_LOAD_FAILURE = 4;
    protected static final int ST_SHOWING = 18;
    protected static final int ST_SHOW_SUCCESS = 34;
    protected static final int ST_SHOW_FAILURE = 66;
    protected static final int ST_CLICKED = 290;
    protected static final int ST_IMPRESSION = 802;
    protected static final int ST_CLOSED = 1058;
    protected static final int ST_NONE = 0;
    /**
     * Filled from the configuration's params object; the unit_id, app_id and consent_privacy
     * getters read it.
     */
    protected Map<String, Object> extras = new HashMap<>();
    protected int id;
    protected String name;
    protected String pid;
    private int errorCode;
    protected boolean downloadDirectly;
    private String responseInfo;
    private AdapterCallback callback;
    protected String type;
    private int state;

    /**
     * 媒体平台SDK的初始化
     */
    public abstract void initialize(Context context, InitListener listener);

    /**
     * A missing key, a null value or a non-Boolean value all give true, because the
     * ClassCastException is swallowed.
     */
    public boolean isConsentPrivacy() {
        try {
            if (extras.containsKey("consent_privacy")) {
                Object value = extras.get("consent_privacy");
                if (value != null) {
                    return (Boolean) value;
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Gives null when app_id is absent, null or not a String.
     */
    public String getAppId() {
        try {
            if (extras.containsKey("app_id")) {
                Object value = extras.get("app_id");
                if (value != null) {
                    return (String) value;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getName() {
        return this.name;
    }

    public String getResponseInfo() {
        return this.responseInfo;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Uses the same lookup for unit_id; load treats null as nothing to load and leaves the state
     * at ST_NONE.
     */
    public String getUnitId() {
        try {
            if (extras.containsKey("unit_id")) {
                Object value = extras.get("unit_id");
                if (value != null) {
                    return (String) value;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * This is an exact comparison, unlike isLoaded and isShown, so only the two failure states
     * count.
     */
    public boolean isFailed() {
        int i = this.state;
        return i == ST_LOAD_FAILURE || i == ST_SHOW_FAILURE;
    }

    /**
     * This bit test is true for ST_LOAD_SUCCESS and for every later show-side state, including
     * ST_SHOW_FAILURE, since all of them include bit 2.
     */
    public boolean isLoaded() {
        return (this.state & ST_LOAD_SUCCESS) == ST_LOAD_SUCCESS;
    }

    /**
     * Example: ST_CLICKED is 290 and 290 & 34 is 34, so a clicked ad counts as shown;
     * ST_SHOW_FAILURE is 66 and 66 & 34 is 2, so it does not.
     */
    public boolean isShown() {
        return (this.state & ST_SHOW_SUCCESS) == ST_SHOW_SUCCESS;
    }

    /**
     * A call made while a load is in flight is ignored; otherwise the state resets to ST_NONE and
     * moves to ST_LOADING only if a unit_id is configured.
     */
    public final void load(Context context) {
        int i = getState();
        if (i == ST_LOADING) {
            return;
        }
        setState(ST_NONE);
        String unitId = getUnitId();
        if (unitId == null) {
            return;
        }
        // ST_LOADING has to be set before loadInternal, because setState ignores a move from
        // ST_NONE straight to ST_LOAD_SUCCESS.
        setState(ST_LOADING);
        loadInternal(context, unitId);
    }

    public abstract void loadInternal(Context context, String str);

    /**
     * Each event method casts the callback to Placement, so any other AdapterCallback type throws
     * ClassCastException. Events are posted to the Placement's handler and are not run on the
     * caller's thread.
     */
    public void onClicked() {
        AdapterCallback callback = this.callback;
        if (callback != null) {
            Placement placement = (Placement) callback;
            AdEventListener listener = placement.callback;
            AdEventTask runnable;
            runnable = new AdEventTask(placement, listener, this);
            placement.handler.post(runnable);
        }
    }

    public void onClosed() {
        onClosed(false);
    }

    public void onClosed(boolean flag) {
        AdapterCallback callback = this.callback;
        if (callback != null) {
            Placement placement = (Placement) callback;
            AdEventListener listener = placement.callback;
            AdEventTask runnable;
            runnable = new AdEventTask(placement, listener, this, flag);
            placement.handler.post(runnable);
        }
    }

    /**
     * A dislike resets the Placement directly on the calling thread instead of posting an event.
     */
    public void onDislike() {
        AdapterCallback callback = this.callback;
        if (callback != null) {
            ((Placement) callback).reset();
        }
    }

    /**
     * Stores the code and response info here and the message and code on the Placement. It then
     * lets the Placement re-evaluate only if the Placement is unfinished and still lists this
     * adapter (indexOf gives -1 otherwise).
     */
    public void onLoadFailure(int errorCode, String message, String responseInfo) {
        this.errorCode = errorCode;
        this.responseInfo = responseInfo;
        AdapterCallback callback = this.callback;
        if (callback != null) {
            Placement placement = (Placement) callback;
            placement.failReason = message;
            placement.errorCode = errorCode;
            int adapterIndex = placement.adapters.indexOf(this);
            Object[] args = {this.name, this.type, placement.pid, adapterIndex, message};
            AdLog.logWarning("adapter<%s, %s> for pid<%s> index<%d> load failure: %s", args);
            if (!placement.finished && adapterIndex >= 0) {
                placement.checkResults(false);
            }
        }
    }

    /**
     * Makes this adapter the Placement's choice when its list position beats the current one, then
     * asks the Placement to re-evaluate. The call is ignored once the Placement is finished or if
     * this adapter is not in its list.
     */
    public void onLoadSuccess() {
        AdapterCallback callback = this.callback;
        if (callback != null) {
            Placement placement = (Placement) callback;
            int index = placement.adapters.indexOf(this);
            Object[] args = {this.name, this.type, placement.pid, index, placement.adapterIndex, placement.finished};
            AdLog.logDebug("adapter<%s, %s> success on pid<%s> index<%d> target<%d>, rejected:%b", args);
            if (!placement.finished && index >= 0) {
                synchronized (placement) {
                    int adapterIndex = placement.adapterIndex;
                    // The lowest index wins. Example: with adapterIndex -1, a success at index 2
                    // sets 2, a later success at index 0 lowers it to 0, and one at index 1 leaves
                    // it at 0.
                    if (index < adapterIndex || adapterIndex == -1) {
                        placement.adapterIndex = index;
                    }
                }
                placement.checkResults(false);
            }
        }
    }

    public void onPaidEvent(AdError er) {
        AdapterCallback callback = this.callback;
        if (callback != null) {
            Placement placement = (Placement) callback;
            AdEventTask runnable;
            runnable = new AdEventTask(12, placement, er);
            placement.handler.post(runnable);
        }
    }

    public void onRewarded(String s, int i) {
        AdapterCallback callback = this.callback;
        if (callback != null) {
            Placement placement = (Placement) callback;
            AdEventListener listener = placement.callback;
            ResultNotifier runnable;
            runnable = new ResultNotifier(placement, listener, this, s, i);
            placement.handler.post(runnable);
        }
    }

    public void onShowFailure(String s) {
        AdapterCallback callback = this.callback;
        if (callback != null) {
            Placement placement = (Placement) callback;
            AdEventListener listener = placement.callback;
            AdEventTask runnable;
            runnable = new AdEventTask(placement, listener, this, s, 17);
            placement.handler.post(runnable);
        }
    }

    public void onShowSuccess() {
        AdapterCallback callback = this.callback;
        if (callback != null) {
            Placement placement = (Placement) callback;
            AdEventListener listener = placement.callback;
            CallbackRunnable runnable;
            runnable = new CallbackRunnable(placement, listener, this, 0);
            placement.handler.post(runnable);
            // Counts successful shows on the Placement and stamps startTime at the first one;
            // AdLog.showPlacement uses both values to limit repeat shows.
            int times = placement.attempts;
            times++;
            placement.attempts = times;
            if (times == 1) {
                placement.startTime = SystemClock.elapsedRealtime();
            }
        }
    }

    public void onSkip() {
        AdapterCallback callback = this.callback;
        if (callback != null) {
            Placement placement = (Placement) callback;
            AdEventListener listener = placement.callback;
            AdEventTask runnable;
            runnable = new AdEventTask(listener, this);
            placement.handler.post(runnable);
        }
    }

    public void onTick(long millisUntilFinished) {
        AdapterCallback callback = this.callback;
        if (callback != null) {
            Placement placement = (Placement) callback;
            AdEventListener listener = placement.callback;
            AdEventTask run;
            run = new AdEventTask(listener, this, millisUntilFinished);
            placement.handler.post(run);
        }
    }

    /**
     * The state resets to ST_NONE before releaseInternal runs, so isLoaded and isShown already
     * read false while the subclass tears down.
     */
    public final void release() {
        setState(ST_NONE);
        releaseInternal();
    }

    public abstract void releaseInternal();

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    public void setChannelID(int i) {

    }

    public void setDownloadDirectly(boolean downloadDirectly) {
        this.downloadDirectly = downloadDirectly;
    }

    /**
     * Replaces the settings rather than merging them: a null or empty map leaves extras empty, so
     * every getter falls back to its default.
     */
    public void setExtras(Map<String, Object> map) {
        this.extras.clear();
        if (map != null && !map.isEmpty()) {
            this.extras.putAll(map);
        }
    }

    public final void setState(int state) {
        synchronized (this) {
            // A released adapter must not jump straight to loaded
            if (state != ST_LOAD_SUCCESS || this.state != ST_NONE) {
                this.state = state;
            }
        }
    }

    /**
     * id is the platform number that AdapterFactory passes in and pid is the position code;
     * ConfigLoader initializes only one adapter per distinct id.
     */
    public AdAdapter(int id, String name, String pid, String type) {
        this.id = id;
        this.name = name;
        this.pid = pid;
        this.type = type;
    }

    public abstract void show(Activity activity, ViewGroup container);


}
