package com.raltaza.tools;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

/**
 * The listener of a banner in a page or a list row: the container that holds the ad view is shown
 * when the ad loads and hidden when it fails, so a slot with no ad takes no room. The optional
 * CallBackListener hears onDialogYes after a load and onDialogNo after a failure. The ad view is
 * the one in the container; the callers read it themselves, so it is not kept here.
 */
public class ContentAdListener extends AdListener {

    public interface CallBackListener {
        void onDialogYes();

        void onDialogNo();
    }

    LinearLayout container;
    CallBackListener callBack;

    public ContentAdListener(LinearLayout _container, AdManagerAdView _adView) {
        this(_container, _adView, null);
    }

    public ContentAdListener(LinearLayout _container, AdManagerAdView _adView, CallBackListener _callBack) {
        container = _container;
        callBack = _callBack;
    }

    @Override
    public void onAdLoaded() {
        container.setVisibility(View.VISIBLE);
        if (callBack != null)
            callBack.onDialogYes();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.d("ContentAdListener", String.format("onAdFailedToLoad: %d %s", error.getCode(), error.getMessage()));
        container.setVisibility(View.GONE);
        if (callBack != null)
            callBack.onDialogNo();
    }
}
