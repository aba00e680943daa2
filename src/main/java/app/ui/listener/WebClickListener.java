/*
 * Handles two buttons of the web screen. Mode 0 closes the activity, and any other mode retries
 * the page by hiding the error view, showing the loading view and reloading the WebView.
 */
package app.ui.listener;

import android.view.View;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.WebActivity;

public final class WebClickListener implements View.OnClickListener {

    public final int mode;

    public final WebActivity activity;

    public WebClickListener(WebActivity webActivity, int i) {
        this.mode = i;
        this.activity = webActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WebActivity webActivity = this.activity;
        switch (this.mode) {
            case 0:
                webActivity.finish();
                return;
            default:
                // errorView may be null and is checked first. Loading shows before reload
                // starts.
                View view2 = webActivity.errorView;
                if (view2 != null) {
                    view2.setVisibility(View.GONE);
                }
                webActivity.loadingView.setVisibility(View.VISIBLE);
                // The loading view is hidden again by WebClient.onPageFinished once the reloaded
                // page finishes.
                webActivity.webView.reload();
                return;
        }
    }
}
