package com.raltaza.news;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.raltaza.data.dfpShowItem;
import com.raltaza.tools.AdSizeCollection;
import com.raltaza.tools.ContentAdListener;

/**
 * An ad page of the article pager. The argument "type" is the slot as "pageType-slot",
 * "page-X1" or "page-X2"; "ContentNo" is the page's position. A slot whose onoff is not 1 leaves
 * the page empty, and so does an ad that does not load.
 */
public class ADitem extends Fragment {
    View rootView;
    AdManagerAdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so the ad is requested once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.aditem, container, false);
            String type = getArguments().getString("type");
            Log.d("ADitem", String.format("ContentNo=%d type=%s", getArguments().getInt("ContentNo", 0), type));
            dfpShowItem dfp = new dfpShowItem(R.id.ad_page_X, type);
            LinearLayout ad_layout = (LinearLayout) rootView.findViewById(dfp.LayoutID);
            if (dfp.item.onoff == 1) {
                mAdView = new AdManagerAdView(rootView.getContext());
                mAdView.setFocusable(false);
                mAdView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                ad_layout.addView(mAdView);
                AdSizeCollection sizes = new AdSizeCollection();
                sizes.addItems(dfp.item.adsize);
                sizes.add(AdSize.FLUID);
                mAdView.setAdSizes(sizes.toArray());
                mAdView.setAdUnitId(dfp.item.unit_id);
                mAdView.setAdListener(new ContentAdListener(ad_layout, mAdView));
                mAdView.loadAd(new AdManagerAdRequest.Builder().build());
            } else {
                ad_layout.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null)
            mAdView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null)
            mAdView.destroy();
    }
}
