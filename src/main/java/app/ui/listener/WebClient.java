/*
 * Acts as the WebViewClient in two setups, chosen by which constructor runs. Built with a
 * WebActivity (mode 0), it handles the web screen itself: it routes some app and payment URLs to
 * other apps and hides the loading view when a page finishes, adding a privacy settings link on
 * one page. It also asks the user about SSL errors through a dialog and shows the error state on
 * load errors. Built with another WebViewClient (mode 1), it forwards every overridden callback to
 * that client, first checking CommonUtils.isSpecialUrl for URL overrides. Callbacks that mode 0
 * does not handle fall back to the WebViewClient defaults.
 */
package app.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import app.firebase.ConsentState;
import app.splitter.CommonUtils;
import dialog.ActivityDialogBuilder;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.WebActivity;

public final class WebClient extends WebViewClient {

    /**
     * 0 for a WebActivity owner and 1 for a wrapped client. Some methods test for 0 and others for
     * 1, so any other value would take the default branch, which differs from method to method.
     */
    public final int mode;

    /**
     * Holds the WebActivity in mode 0 or the wrapped WebViewClient in mode 1; the casts in each
     * method rely on this pairing.
     */
    public final Object obj;

    /**
     * Mode 0 constructor, where the activity is the target of every callback this class handles
     * itself.
     */
    public WebClient(WebActivity webActivity) {
        this.mode = 0;
        this.obj = webActivity;
    }


    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 0:
                // Every mode 0 path returns true, so WebView never loads a URL on its own here;
                // pages load only through the explicit loadUrl call below.
                String uri = webResourceRequest.getUrl().toString();
                // URLs starting with either fixed prefix are handed to another app through an
                // ACTION_VIEW intent; if that throws, the exception is swallowed and nothing
                // loads.
                if (uri.startsWith("weixin://wap/pay?") || uri.startsWith("alipays://platformapi/startApp?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(uri));

                        ((WebActivity) this.obj).startActivity(intent);
                    } catch (Exception unused) {
                    }
                } else {
                    ((WebActivity) this.obj).getClass();
                    // Matching is case-sensitive, so startApp with a capital A does not match
                    // here. The second test also catches URLs where startapp does not directly
                    // follow platformapi.
                    if (uri.contains("platformapi/startapp") || (uri.contains("platformapi") && uri.contains("startapp"))) {
                        try {
                            // Adding BROWSABLE and clearing the component and selector restricts
                            // the parsed intent to activities that accept browser links, not a
                            // target named inside the URL.
                            Intent parseUri = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                            parseUri.addCategory("android.intent.category.BROWSABLE");
                            parseUri.setComponent(null);
                            parseUri.setSelector(null);
                            ((WebActivity) this.obj).startActivity(parseUri);
                            // Returning true tells WebView the URL was handled, so the current
                            // page stays as it is.
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached for ordinary URLs and when parsing or launching the intent failed,
                    // in which case the URL is loaded in this WebView.
                    webView.loadUrl(uri);
                }
                return true;
            default:
                // Mode 1 claims special URLs itself and otherwise returns whatever the wrapped
                // client decides.
                return CommonUtils.isSpecialUrl(webResourceRequest.getUrl().toString()) || ((WebViewClient) this.obj).shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (this.mode) {
            case 1:
                // Same rule for the string overload in mode 1; mode 0 keeps the framework default
                // for this overload.
                return CommonUtils.isSpecialUrl(url) || ((WebViewClient) this.obj).shouldOverrideUrlLoading(webView, url);
            default:
                return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override // android.webkit.WebViewClient
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        // From here on, callbacks that mode 0 does not customise go straight to the wrapped client
        // in mode 1, and to the framework default otherwise.
        switch (this.mode) {
            case 1:
                ((WebViewClient) this.obj).doUpdateVisitedHistory(webView, url, isReload);
                return;
            default:
                super.doUpdateVisitedHistory(webView, url, isReload);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onFormResubmission(WebView webView, Message dontResend, Message resend) {
        switch (this.mode) {
            case 1:
                ((WebViewClient) this.obj).onFormResubmission(webView, dontResend, resend);
                return;
            default:
                super.onFormResubmission(webView, dontResend, resend);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onLoadResource(WebView webView, String url) {
        switch (this.mode) {
            case 1:
                ((WebViewClient) this.obj).onLoadResource(webView, url);
                return;
            default:
                super.onLoadResource(webView, url);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageCommitVisible(WebView webView, String url) {
        switch (this.mode) {
            case 1:
                ((WebViewClient) this.obj).onPageCommitVisible(webView, url);
                return;
            default:
                super.onPageCommitVisible(webView, url);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        switch (this.mode) {
            case 0:
                WebActivity webActivity = (WebActivity) this.obj;
                // The loading view is hidden for every finished page, including after a retry from
                // WebClickListener.
                webActivity.loadingView.setVisibility(View.GONE);
                WebView activityWebView = webActivity.webView;
                ConsentInformation consentInformation = ConsentState.consentInfo;
                // On the privacy page, append a link to the consent settings when they are required
                if (url != null && url.contains("privacy/gp_index.html")) {
                    Context context = activityWebView.getContext();
                    ConsentInformation.PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
                    // The consent information is fetched once with the application context and
                    // cached in the shared static ConsentState.consentInfo for later calls.
                    if (ConsentState.consentInfo == null) {
                        ConsentState.consentInfo = UserMessagingPlatform.getConsentInformation(context.getApplicationContext());
                    }
                    // The link is added only when the status is REQUIRED; any other status leaves
                    // the page unchanged.
                    if (privacyOptionsRequirementStatus == ConsentState.consentInfo.getPrivacyOptionsRequirementStatus()) {
                        // The added paragraph calls
                        // window.PrivacyFormBridge.openUMPprivacySettings, so clicking it works
                        // only if a JavaScript interface of that name is registered on this
                        // WebView.
                        activityWebView.evaluateJavascript("javascript:(function(){document.body.innerHTML += '<p onclick=\"window.PrivacyFormBridge.openUMPprivacySettings()\"  style=\"color:blue;text-align:center\">Privacy Settings</p>';})()", null);
                        return;
                    }
                    return;
                }
                return;
            default:
                ((WebViewClient) this.obj).onPageFinished(webView, url);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        switch (this.mode) {
            case 1:
                ((WebViewClient) this.obj).onPageStarted(webView, url, favicon);
                return;
            default:
                super.onPageStarted(webView, url, favicon);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        switch (this.mode) {
            case 1:
                ((WebViewClient) this.obj).onReceivedClientCertRequest(webView, clientCertRequest);
                return;
            default:
                super.onReceivedClientCertRequest(webView, clientCertRequest);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        switch (this.mode) {
            case 1:
                ((WebViewClient) this.obj).onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
                return;
            default:
                super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        switch (this.mode) {
            case 1:
                ((WebViewClient) this.obj).onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                return;
            default:
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedLoginRequest(WebView webView, String realm, String account, String args) {
        switch (this.mode) {
            case 1:
                ((WebViewClient) this.obj).onReceivedLoginRequest(webView, realm, account, args);
                return;
            default:
                super.onReceivedLoginRequest(webView, realm, account, args);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.mode) {
            case 0:
                // Shows a dialog in which continue calls proceed and cancel calls cancel on this
                // error's handler, through SslDialogClickListener modes 0 and 1.
                ActivityDialogBuilder dialogBuilder = new ActivityDialogBuilder((WebActivity) this.obj);
                dialogBuilder.setMessage(R.string.ssl_error);
                dialogBuilder.setPositiveButton(R.string.continue_txt, new SslDialogClickListener(sslErrorHandler, 0));
                dialogBuilder.setNegativeButton(R.string.cancel, new SslDialogClickListener(sslErrorHandler, 1));
                dialogBuilder.create().show();
                return;
            default:
                ((WebViewClient) this.obj).onReceivedSslError(webView, sslErrorHandler, sslError);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        switch (this.mode) {
            case 1:
                // The wrapped client's return value passes through unchanged, so that client
                // decides whether the app keeps running after the renderer goes away.
                return ((WebViewClient) this.obj).onRenderProcessGone(webView, renderProcessGoneDetail);
            default:
                return super.onRenderProcessGone(webView, renderProcessGoneDetail);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onSafeBrowsingHit(WebView webView, WebResourceRequest webResourceRequest, int threatType, SafeBrowsingResponse safeBrowsingResponse) {
        switch (this.mode) {
            case 1:
                ((WebViewClient) this.obj).onSafeBrowsingHit(webView, webResourceRequest, threatType, safeBrowsingResponse);
                return;
            default:
                super.onSafeBrowsingHit(webView, webResourceRequest, threatType, safeBrowsingResponse);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        switch (this.mode) {
            case 1:
                ((WebViewClient) this.obj).onScaleChanged(webView, oldScale, newScale);
                return;
            default:
                super.onScaleChanged(webView, oldScale, newScale);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        switch (this.mode) {
            case 1:
                ((WebViewClient) this.obj).onUnhandledKeyEvent(webView, keyEvent);
                return;
            default:
                super.onUnhandledKeyEvent(webView, keyEvent);
                return;
        }
    }

    public WebClient(WebViewClient webViewClient) {
        // Wrapping constructor; mode 1 sends every overridden callback to the given client.
        this.mode = 1;
        this.obj = webViewClient;
    }

    @Override // android.webkit.WebViewClient
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 1:
                // The wrapped client's response or null is returned as is, and it decides what
                // WebView loads for the request.
                return ((WebViewClient) this.obj).shouldInterceptRequest(webView, webResourceRequest);
            default:
                return super.shouldInterceptRequest(webView, webResourceRequest);
        }
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        switch (this.mode) {
            case 1:
                return ((WebViewClient) this.obj).shouldOverrideKeyEvent(webView, keyEvent);
            default:
                return super.shouldOverrideKeyEvent(webView, keyEvent);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (this.mode) {
            case 0:
                // Both onReceivedError overloads show the same error state in mode 0, whatever the
                // error code or request.
                WebActivity.showErrorState((WebActivity) this.obj);
                return;
            default:
                ((WebViewClient) this.obj).onReceivedError(webView, errorCode, description, failingUrl);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (this.mode) {
            case 1:
                return ((WebViewClient) this.obj).shouldInterceptRequest(webView, url);
            default:
                return super.shouldInterceptRequest(webView, url);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        switch (this.mode) {
            case 0:
                WebActivity.showErrorState((WebActivity) this.obj);
                return;
            default:
                ((WebViewClient) this.obj).onReceivedError(webView, webResourceRequest, webResourceError);
                return;
        }
    }
}
