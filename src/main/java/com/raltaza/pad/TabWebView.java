/*
 * Opens a full-screen page for one link: the title and address come from the launching intent, and
 * the WebView runs JavaScript and keeps link navigation inside itself. The system back key walks
 * the WebView's history before closing the screen.
 */
package com.raltaza.pad;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.raltaza.news.R;

/**
 * The tablet's in-app browser: "targetURL" in a WebView under a toolbar titled "ChannelName".
 * Back steps back through the pages, then closes.
 */
public class TabWebView extends PadBaseActivity {
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pad_tabwebview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView ToolbarTitleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ToolbarTitleView.setText(getIntent().getStringExtra("ChannelName"));
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_24dp);
        // The toolbar arrow closes the screen at once, without stepping back through the visited
        // pages.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = (WebView) findViewById(R.id.newsBody);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(getIntent().getStringExtra("targetURL"));
    }

    @Override
    public void onBackPressed() {
        // canGoBack is false on the first page loaded, so Back then falls through to the default
        // and finishes the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
