package com.raltaza.news;

import android.content.Context;
import android.content.Intent;

/**
 * The web page screen the drawer's "web" entries, the coin box and the game's rules link open:
 * ContentWebview, started through startActivity.
 */
public class WebViewActivity extends ContentWebview {

    public static void startActivity(Context context, String url, String title, boolean javascript) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("ChannelName", title);
        intent.putExtra("targetURL", url);
        intent.putExtra("javascript", javascript);
        context.startActivity(intent);
    }
}
