package com.raltaza.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.raltaza.data.dfpItem;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;

/**
 * The full-page ad of a screen: the Ad Manager slot NewsApp.dfp(pageType, slot), requested when
 * this is made and shown in a full-screen dialog once it has loaded. A slot whose onoff is not 1
 * requests nothing and tells the listener nothing.
 * The listener hears onAdLoaded or onAdFailedToLoad, and onAdClosed when the user closes the shown
 * ad (the close button or Back). The screen follows it with pause, resume and destroy.
 */
public class DFPFullPage {
    Activity mActivity;
    AdListener mListener;
    AdManagerAdView mAdView;
    Dialog mDialog;

    public DFPFullPage(Activity activity, String pageType, String slot) {
        this(activity, pageType, slot, null, null);
    }

    public DFPFullPage(Activity activity, String pageType, String slot, AdListener listener) {
        this(activity, pageType, slot, null, listener);
    }

    /**
     * type, when given, is the article's type, sent as the "APPH1" targeting like the article's
     * own ads.
     */
    public DFPFullPage(Activity activity, String pageType, String slot, String type, AdListener listener) {
        mActivity = activity;
        mListener = listener;
        dfpItem item = NewsApp.dfp(pageType, slot);
        if (item.onoff != 1)
            return;

        mDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(R.layout.dfp_fullpage);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null)
                    mListener.onAdClosed();
            }
        });
        mDialog.findViewById(R.id.dfp_fullpage_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        mAdView = new AdManagerAdView(activity);
        AdSizeCollection sizes = new AdSizeCollection();
        sizes.addItems(item.adsize);
        mAdView.setAdSizes(sizes.toArray());
        mAdView.setAdUnitId(item.unit_id);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!mActivity.isFinishing())
                    mDialog.show();
                if (mListener != null)
                    mListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d("DFPFullPage", String.format("onAdFailedToLoad: %d %s", error.getCode(), error.getMessage()));
                if (mListener != null)
                    mListener.onAdFailedToLoad(error);
            }
        });
        ((LinearLayout) mDialog.findViewById(R.id.dfp_fullpage_ad)).addView(mAdView);

        AdManagerAdRequest.Builder request = new AdManagerAdRequest.Builder();
        if (type != null)
            request.addCustomTargeting("APPH1", type);
        mAdView.loadAd(request.build());
    }

    public void pause() {
        if (mAdView != null)
            mAdView.pause();
    }

    public void resume() {
        if (mAdView != null)
            mAdView.resume();
    }

    /** Closes the ad without telling the listener: the screen is going away. */
    public void destroy() {
        if (mAdView != null) {
            mAdView.destroy();
            mDialog.dismiss();
        }
    }
}
