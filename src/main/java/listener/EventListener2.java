/*
 * Ad event callbacks keyed by id; load and show failures carry a code, message and pid, and
 * onAdError receives the adapter.
 */
package listener;

import com.dorvirix.mediation.sdk.distribution.AdAdapter;

public interface EventListener2 {
    void onAdClicked(String id);

    void onAdClosed(String id);

    void onAdDismissed(String id);

    void onAdError(AdAdapter adAdapter, String message);

    void onAdLoadFailed(int code, String message, String pid);

    void onAdLoaded(String id, AdError error);

    void onAdOpened(String id);

    void onAdReward(String id, String value);

    void onAdShowFailed(int code, String message, String pid);
}
