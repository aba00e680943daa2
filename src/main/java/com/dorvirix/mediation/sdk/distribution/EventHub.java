/*
 * Passes every placement event on to one optional tracker. Each method reads the tracker once into
 * a local, so the null check and the call see the same value. The event is dropped while no
 * tracker is set.
 */
package com.dorvirix.mediation.sdk.distribution;

import listener.AdError;
import listener.EventListener2;

/**
 * The EventListener2 every placement reports to (SdkState.executor, also reached as eventHub). It
 * hands each event on to the tracker the app sets at start, if any.
 */
public final class EventHub implements EventListener2 {

    /**
     * Set by the app at start; until then every event is ignored.
     */
    public EventListener2 tracker;

    @Override
    public void onAdClicked(String id) {
        // The local copy means the tracker cannot be set to null between the check and the call.
        EventListener2 t = tracker;
        if (t != null) t.onAdClicked(id);
    }

    @Override
    public void onAdClosed(String id) {
        EventListener2 t = tracker;
        if (t != null) t.onAdClosed(id);
    }

    @Override
    public void onAdDismissed(String id) {
        EventListener2 t = tracker;
        if (t != null) t.onAdDismissed(id);
    }

    @Override
    public void onAdError(AdAdapter adAdapter, String message) {
        EventListener2 t = tracker;
        if (t != null) t.onAdError(adAdapter, message);
    }

    @Override
    public void onAdLoadFailed(int code, String message, String pid) {
        EventListener2 t = tracker;
        if (t != null) t.onAdLoadFailed(code, message, pid);
    }

    @Override
    public void onAdLoaded(String id, AdError error) {
        EventListener2 t = tracker;
        if (t != null) t.onAdLoaded(id, error);
    }

    @Override
    public void onAdOpened(String id) {
        EventListener2 t = tracker;
        if (t != null) t.onAdOpened(id);
    }

    @Override
    public void onAdReward(String id, String value) {
        EventListener2 t = tracker;
        if (t != null) t.onAdReward(id, value);
    }

    @Override
    public void onAdShowFailed(int code, String message, String pid) {
        EventListener2 t = tracker;
        if (t != null) t.onAdShowFailed(code, message, pid);
    }
}
