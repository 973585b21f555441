/*
 * Shows a box's items as full-size photo pages in a ViewPager and decides what a tapped page
 * opens. Each page is inflated from the shared Itemlist with its picture and title. The inflated
 * view is also the page key, which is why isViewFromObject compares identity and destroyItem
 * removes that same view. getIntent picks a screen by item type; only the "webview" branch acts at
 * once and returns null, and most other types end in the article pager over the whole list.
 */
package com.raltaza.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.raltaza.news.ContentPage;
import com.raltaza.news.ContentWebview;
import com.raltaza.news.MorePage;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.news.VideoFullPage;
import com.raltaza.tools.ChromeCustomTabsHelper;
import com.raltaza.tools.json;

/**
 * The pages of the big-photo pager of a box: one picture with its title per item. Taps are
 * handled by the pager's owner through getIntent.
 */
public class PhotoAdapter extends PagerAdapter {
    Context mContext;
    LayoutInflater inflater;
    Itemlist itemList;
    String channelName;
    /**
     * Stays null until setTitles is called; it is only read for "market" items in getIntent.
     */
    String[] title;

    public PhotoAdapter(Context context, Itemlist _l, String _channelName) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        itemList = _l;
        channelName = _channelName;
    }

    /**
     * alias, channel, category and box title; the titles sent with a market impression.
     */
    public void setTitles(String[] inputtitle) {
        title = inputtitle;
    }

    @Override
    public int getCount() {
        // One page per item, so items must be non-null.
        return itemList.items.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        listItem item = itemList.items[position];
        View view = inflater.inflate(R.layout.boxpage_photo_item, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.newsImage);
        TextView text = (TextView) view.findViewById(R.id.newsTitle);
        text.setText(item.getTitle());
        // An item with no big photo gets the bundled placeholder instead of a network load.
        if (item.photo_b.equals("")) {
            Glide.with(mContext).load(R.drawable.news_notphoto).into(image);
        } else {
            NewsApp.ImageLoader(mContext, item.photo_b, image);
        }
        // The same view is added and returned, so the pager's key and the child in the container
        // match.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The screen a page opens, or null: a "webview" item opens in a custom tab here.
     */
    public Intent getIntent(int position) {
        listItem item = itemList.items[position];
        Intent intent;
        if (item.type.equals("webview")) {
            // The cast needs the adapter to have been built with an Activity context for webview
            // items. Returning null means callers must check for it before starting anything.
            ChromeCustomTabsHelper.openUrlWithChromeCustomTabs((Activity) mContext, item.content);
            return null;
        } else if (item.type.equals("insidead")) {
            intent = new Intent(mContext, ContentWebview.class);
            intent.putExtra("targetURL", Uri.parse(item.content).toString());
            intent.putExtra("type", item.type);
            intent.putExtra("item_title", item.title);
        } else if (item.type.equals("m3u8") || item.type.equals("rtsp") || item.type.equals("mp4")) {
            intent = new Intent(mContext, VideoFullPage.class);
            intent.putExtra("targetURL", Uri.parse(item.content).toString());
        } else if (item.type.equals("more")) {
            intent = new Intent(mContext, MorePage.class);
            intent.putExtra("CateItem", json.SerializeObject(item));
        } else {
            // Market items still open the article pager; they only record an impression first.
            if (item.type.equals("market")) {
                NewsApp.insideadimpression(mContext, title, item.auther);
            }
            intent = new Intent(mContext, ContentPage.class);
            // The whole list plus the tapped position lets the pager start at this item and swipe
            // through the rest of the box.
            intent.putExtra("ContentList", json.SerializeObject(itemList));
            intent.putExtra("ContentNo", position);
            intent.putExtra("ChannelName", channelName);
        }
        return intent;
    }
}
