package app.config;

import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import app.firebase.ConsentState;
import app.splitter.AdManager;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;

/**
 * The splash's answers to the consent information update: kind 22 on success starts the ad SDK
 * once ads may be requested, kind 23 on failure logs the error (the splash moves on by its timer).
 */
public final class ConfigHolder implements ConsentInformation.OnConsentInfoUpdateSuccessListener,
        ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final int kind;

    public ConfigHolder(int kind) {
        this.kind = kind;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        ConsentInformation info = ConsentState.consentInfo;
        if (info != null && info.canRequestAds() && App.sharedInstance != null) {
            AdManager.initSdk(App.sharedInstance, null, -1L);
        }
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError error) {
        Log.w("Consent", "consent info update failed: " + (error == null ? null : error.getMessage()));
    }
}
