package com.raltaza.news;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the page at the "targetURL" extra under a toolbar titled with "ChannelName". Rows of
 * in-house ads send no ChannelName, only "item_title", which is then the title. Links open inside
 * the page, and Back steps back through them before it closes the screen.
 */
public class ContentWebview extends BaseActivity {
    Toolbar mToolbar;
    TextView ToolbarTitleView;
    ActionBar bar;
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentwebview);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarTitleView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        String ChannelName = getIntent().getStringExtra("ChannelName");
        if (ChannelName == null) {
            ChannelName = getIntent().getStringExtra("item_title");
        }
        ToolbarTitleView.setText(ChannelName);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_drawer);
        bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setTitle("");

        mWebView = (WebView) findViewById(R.id.newsBody);
        // Only WebViewActivity passes "javascript"; every other page runs with JavaScript on.
        mWebView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("javascript", true));
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("targetURL"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
