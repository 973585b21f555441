package com.raltaza.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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
 * The pages of the "slidelist" flip carousel. N items give N + 2 pages: page 0 is a copy of the
 * last item and page N + 1 a copy of the first, so the carousel can wrap (BoxListItemAdapter's
 * FilpEvent jumps from a copy to the item it copies). A tap on a page goes to the FilpEvent.
 */
public class FlipAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    Itemlist itemList;
    String[] title;
    BoxListItemAdapter.FilpEvent filpEvent;

    public FlipAdapter(Context context, Itemlist _l) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        itemList = _l;
    }

    /**
     * alias, channel, category and box title; the titles sent with a market impression.
     */
    public void setTitles(String[] inputtitle) {
        title = inputtitle;
    }

    public void setFilpEvent(BoxListItemAdapter.FilpEvent event) {
        filpEvent = event;
    }

    // The item a page shows.
    int getIndex(int page) {
        int n = itemList.items.length;
        return (page + n - 1) % n;
    }

    @Override
    public int getCount() {
        return itemList.items.length + 2;
    }

    @Override
    public listItem getItem(int page) {
        return itemList.items[getIndex(page)];
    }

    @Override
    public long getItemId(int page) {
        return page;
    }

    @Override
    public View getView(int page, View convertView, ViewGroup parent) {
        listItem item = getItem(page);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.boxpage_photo_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.newsImage);
        TextView text = (TextView) convertView.findViewById(R.id.newsTitle);
        text.setText(item.getTitle());
        if (item.photo_b.equals("")) {
            Glide.with(mContext).load(R.drawable.news_notphoto).into(image);
        } else {
            NewsApp.ImageLoader(mContext, item.photo_b, image);
        }
        if (item.type.equals("insidead")) {
            NewsApp.insideadimpression(mContext, title, item.fbshared);
        }
        convertView.setOnClickListener(filpEvent);
        return convertView;
    }

    /**
     * The screen a page opens, or null: a "webview" item opens in a custom tab here. The caller
     * adds the titles.
     */
    public Intent getIntent(int page) {
        int index = getIndex(page);
        listItem item = itemList.items[index];
        Intent intent;
        if (item.type.equals("webview")) {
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
            if (item.type.equals("market")) {
                NewsApp.insideadimpression(mContext, title, item.auther);
            }
            intent = new Intent(mContext, ContentPage.class);
            if (item.type.equals("youtube")) {
                intent.putExtra("toVideo", true);
            }
            intent.putExtra("ContentList", json.SerializeObject(itemList));
            intent.putExtra("ContentNo", index);
        }
        return intent;
    }
}
