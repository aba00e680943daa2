/*
 * Scheme and host tests for URIs, all ignoring case; because the literal is the receiver, a null
 * scheme or host gives false.
 */
package app.ads2

import android.net.Uri

object UriChecks {

    @JvmStatic
    fun isHttpUri(uri: Uri): Boolean {
        return ("http".equals(uri.getScheme(), true) || "https".equals(uri.getScheme(), true))
    }

    @JvmStatic
    fun isGmsgUri(uri: Uri): Boolean {
        return "gmsg".equals(uri.getScheme(), true) && "mobileads.google.com".equals(uri.getHost(), true)
    }
}
