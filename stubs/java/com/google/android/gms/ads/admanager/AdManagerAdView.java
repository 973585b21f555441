// Stand-in for the Google Mobile Ads SDK, which is not served for this build: requests never fill.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

/**
 * An Ad Manager banner view. It stays empty: every loadAd ends in onAdFailedToLoad with code 3
 * ("no fill"), posted on the main looper, so the app's no-ad paths run.
 */
public class AdManagerAdView extends FrameLayout {
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            Log.d("Ads", "no fill: " + adUnitId);
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
            }
        }
    };

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * An empty view takes no size, so the sizes are not kept.
     */
    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdManagerAdRequest request) {
        handler.post(noFill);
    }

    /** Nothing is shown or refreshed, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }

    /** A destroyed view reports nothing more: a pending answer is dropped. */
    public void destroy() {
        handler.removeCallbacks(noFill);
    }
}
