/*
 * Adds and removes JavaScript message listeners on a WebView through a boundary interface wrapped
 * in a WebViewAdapter. Both listener methods first check FlagStore.webMessageListener and throw
 * FlagStore's unsupported exception when it is off, then get the adapter. getAdapter keeps one
 * adapter per WebView in a weak map when adapterCacheFlag is supported, and otherwise builds a new
 * adapter on every call.
 */
package app.task;

import app.common.DualResult;

import webview.FlagStore;
import webview.TaskDispatcher;
import webview.WebViewAdapter;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.util.Set;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public abstract class WebViewCompatHelper {

    public static final WeakHashMap<WebView, WebViewAdapter> adapterCache;

    static {
        Uri.parse("*");
        Uri.parse("");
        // Weak keys let a WebView that is no longer referenced, and its adapter, be collected.
        adapterCache = new WeakHashMap<>();
    }

    public static void addWebMessageListener(WebView webView, String jsObjectName, Set<String> allowedOriginRules, WebMessageListener listener) {
        if (!FlagStore.webMessageListener.isSupported()) {
            throw FlagStore.createUnsupportedException();
        }
        WebViewAdapter adapter = getAdapter(webView);

        // Copies the origin rules into a new array, so later changes to the set do not reach the
        // registered listener.
        String[] strArr = allowedOriginRules.toArray(new String[0]);

        // Wraps the listener in a DualResult tagged 4 and turns it into a reflective
        // InvocationHandler that the boundary side can call.
        InvocationHandler messageCallback = BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(new DualResult(listener, 4));
        adapter.boundaryInterface.addWebMessageListener(jsObjectName, strArr, messageCallback);
    }

    public static WebViewAdapter getAdapter(WebView webView) {
        if (FlagStore.adapterCacheFlag.isSupported()) {
            WeakHashMap weakHashMap = adapterCache;
            WebViewAdapter adapter = (WebViewAdapter) weakHashMap.get(webView);
            // On the first request for a WebView, an adapter is created and stored; later calls
            // return that same adapter.
            if (adapter == null) {
                adapter = new WebViewAdapter(TaskDispatcher.webViewFactory.createWebView(webView));
                weakHashMap.put(webView, adapter);
            }
            return adapter;
        }
        // Without cache support, each call wraps the same WebView in a fresh adapter.
        return new WebViewAdapter(TaskDispatcher.webViewFactory.createWebView(webView));
    }

    public static void removeWebMessageListener(WebView webView, String jsObjectName) {
        if (!FlagStore.webMessageListener.isSupported()) {
            throw FlagStore.createUnsupportedException();
        }
        // Removes the listener by the same JavaScript object name used when adding it.
        getAdapter(webView).boundaryInterface.removeWebMessageListener(jsObjectName);
    }
}
