/*
 * Routes each resource URL the WebView loads: gmsg messages for the mobileads.google.com host are
 * handled on the calling thread before onLoadResource returns, and every other URL is loaded in a
 * coroutine launched on c.
 */
package app.ads2

import ads_mobile_sdk.cn0
import ads_mobile_sdk.es0
import ads_mobile_sdk.ft0
import ads_mobile_sdk.m6_2
import ads_mobile_sdk.ot0
import android.net.Uri
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class AdWebViewClient(context: Context, adloadcallbacks: ft0, coroutinescope: CoroutineScope, adclientbridge: es0, adrenderer: m6_2, adServices: cn0)
    : ot0(context, adloadcallbacks, coroutinescope, adclientbridge, adrenderer, adServices) {

    override fun onLoadResource(view: WebView, url: String) {
        val uri: Uri = Uri.parse(url);

        if (UriChecks.isGmsgUri(uri)) {
            // runBlocking makes the callback wait until the gmsg message is handled, and the
            // return keeps that URL from also being loaded as a resource.
            runBlocking {
                handleGmsgUri(this@AdWebViewClient, uri)
            }
            return;
        }

        c.launch() {
            loadResource(this@AdWebViewClient, url);
        }
    }
}
