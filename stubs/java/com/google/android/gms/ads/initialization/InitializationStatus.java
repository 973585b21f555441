// Stand-in for the Google Mobile Ads SDK, which is not served for this build: requests never fill.
package com.google.android.gms.ads.initialization;

/**
 * The state of the SDK after MobileAds.initialize. The app reads nothing from it.
 */
public interface InitializationStatus {
}
