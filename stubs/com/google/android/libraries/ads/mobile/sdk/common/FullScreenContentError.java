/*
 * Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk),
 * which no registry serves here. Ads load nothing and show nothing: every load reports "no fill"
 * through its callback. Only the members the project calls.
 */
package com.google.android.libraries.ads.mobile.sdk.common;

public class FullScreenContentError {
    private final int code;
    private final String message;

    public FullScreenContentError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
