/*
 * Hands any WebView download to another app. onDownloadStart opens the download URL with an
 * ACTION_VIEW intent. If no activity can handle it, the ActivityNotFoundException is caught and
 * the download is dropped without notice.
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.WebActivity;

public final class WebDownloadListener implements DownloadListener {

    public final WebActivity activity;

    public WebDownloadListener(WebActivity webActivity) {
        this.activity = webActivity;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String str, String str2, String str3, String str4, long j) {
        this.activity.getClass();
        try {
            // Only the URL is used; the user agent, content disposition, MIME type and content
            // length are ignored.
            this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
        } catch (ActivityNotFoundException e) {
        }
    }
}
