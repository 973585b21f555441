// Stand-in for the Google Mobile Ads SDK, which is not served for this build: requests never fill.
package com.google.android.gms.ads;

/**
 * Why an ad request failed. The codes are the SDK's: 0 internal error, 1 invalid request,
 * 2 network error, 3 no fill.
 */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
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
