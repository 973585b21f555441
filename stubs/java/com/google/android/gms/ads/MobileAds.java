// Stand-in for the Google Mobile Ads SDK, which is not served for this build: requests never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    /**
     * There is no ad service to start: the listener hears at once (posted on the main looper) that
     * initialization is complete.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }

    /**
     * The SDK links a WebView with its ads here. No ad ever fills, so there is nothing to link.
     */
    public static void registerWebView(WebView webView) {
    }
}
