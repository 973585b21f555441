// Stand-in for the Google Mobile Ads SDK, which is not served for this build: requests never fill.
package com.google.android.gms.ads;

/**
 * What an ad reports. Every method does nothing unless overridden. Through this stand-in only
 * onAdFailedToLoad is ever called by the SDK side.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClosed() {
    }
}
