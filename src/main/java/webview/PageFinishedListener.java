/*
 * Single-method callback that receives a WebView, so a lambda can implement it.
 */
package webview;

import android.webkit.WebView;

public interface PageFinishedListener {
   void onPageFinished(WebView webView );
}
