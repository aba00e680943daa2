/*
 * Resolves a pending WebView SSL error from a dialog button: mode 0 calls proceed on the handler,
 * and any other mode calls cancel.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    /**
     * Each handler belongs to a single onReceivedSslError call in WebClient, which creates one
     * listener per dialog button around it.
     */
    public final SslErrorHandler handler;

    public SslDialogClickListener(SslErrorHandler sslErrorHandler, int i) {
        this.mode = i;
        this.handler = sslErrorHandler;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                this.handler.proceed();
                return;
            default:
                this.handler.cancel();
                return;
        }
    }
}
