/*
 * Shows one channel tab as a web page: on first creation it reads the tab number and the JSON tab
 * from its arguments and loads the tab's url into a JavaScript-enabled WebView. While started, it
 * listens for the app's "ScrollToTop" broadcast and scrolls back to the top when the broadcast
 * names its own tab number.
 */
package com.raltaza.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.raltaza.data.cateItem;
import com.raltaza.news.R;
import com.raltaza.tools.json;

/**
 * A channel tab of type "webview": the tab's url in a WebView.
 */
public class TabViewWeb extends Fragment {
    /**
     * Built once and returned by every later onCreateView, so the WebView and the page in it
     * survive view recreation.
     */
    View rootView;
    WebView mWebView;
    cateItem NowCateItem;
    int CateItemNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept like TabContentView's, so a page shown again keeps its loaded page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pad_tabviewweb, container, false);
            Bundle bundle = getArguments();
            CateItemNo = bundle.getInt("CateItemNo", 0);
            NowCateItem = json.DeserializeObject(bundle.getString("CateItem"), cateItem.class);
            mWebView = (WebView) rootView.findViewById(R.id.newsBody);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // A default WebViewClient keeps links the user follows inside this WebView instead of
            // handing them to another app.
            mWebView.setWebViewClient(new WebViewClient());
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.loadUrl(NowCateItem.url);
        }
        return rootView;
    }

    /**
     * Tapping this tab again while it is shown scrolls back to the top.
     */
    BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every started tab fragment hears the same broadcast; only the one whose number
            // equals the extra scrolls.
            if (intent.getIntExtra("CateItemNo", -1) == CateItemNo) mWebView.scrollTo(0, 0);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the two calls stay paired; not exported,
        // so only broadcasts from within the app arrive.
        ContextCompat.registerReceiver(getActivity(), mBroadcast, new IntentFilter("ScrollToTop"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mBroadcast);
    }
}
