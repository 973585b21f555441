// Stand-in for the Google Mobile Ads SDK, which is not served for this build: requests never fill.
package com.google.android.gms.ads.admanager;

/**
 * An Ad Manager ad request. A service that never fills reads no targeting, so the builder keeps
 * none of the values it is given.
 */
public class AdManagerAdRequest {
    private AdManagerAdRequest() {
    }

    public static class Builder {
        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
