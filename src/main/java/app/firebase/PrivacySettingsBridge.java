/*
 * Exposes openUMPprivacySettings to JavaScript in a WebActivity's web view, which posts a
 * ProgressTicker built with the activity and 10 to the UI thread.
 */
package app.firebase;

import android.webkit.JavascriptInterface;

import app.pitch.ProgressTicker;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.WebActivity;

public final class PrivacySettingsBridge {

    public final WebActivity activity;

    public PrivacySettingsBridge(WebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void openUMPprivacySettings() {
        // A destroyed activity gets no work posted.
        if (!this.activity.isDestroyed()) {
            this.activity.runOnUiThread(new ProgressTicker(this.activity, 10));
        }
    }
}
