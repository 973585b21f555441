package com.raltaza.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.raltaza.data.cateItem;
import com.raltaza.tools.json;

/**
 * The tab of a "webview" category in ViewNews: the category's url in a WebView. Of the arguments
 * ViewNews gives every tab, only "CateItem" is needed here.
 */
public class WebViewPage extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cateItem NowCateItem = json.DeserializeObject(getArguments().getString("CateItem"), cateItem.class);
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(NowCateItem.url);
        return webView;
    }
}
