package com.raltaza.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.news.VideoFullPage;
import com.raltaza.pad.TabContent;
import com.raltaza.pad.TabMore;
import com.raltaza.pad.TabWebView;
import com.raltaza.tools.json;

/**
 * The pages of the "extra" strip: one item title per page. A tap opens the item, through the
 * phone screens (ListItemAdapter.getIntent), or after setPad through the tablet screens.
 */
public class ExtraAdapter extends PagerAdapter {
    Context mContext;
    Activity mActivity;
    Itemlist itemList;
    String title;
    String PageName = "";
    boolean IsPad = false;
    LayoutInflater inflater;

    public ExtraAdapter(Context _context, Itemlist _itemList, String _title, Activity _activity) {
        mContext = _context;
        itemList = _itemList;
        title = _title;
        mActivity = _activity;
        inflater = LayoutInflater.from(_context);
    }

    public void setPageName(String _PageName) {
        PageName = _PageName;
    }

    public void setPad() {
        IsPad = true;
    }

    @Override
    public int getCount() {
        return itemList.items.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View v = inflater.inflate(R.layout.extra_item, container, false);
        TextView extraTitle = (TextView) v.findViewById(R.id.extra_title);
        extraTitle.setText(itemList.items[position].getTitle());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showItem(position);
            }
        });
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    void showItem(int position) {
        listItem m = itemList.items[position];
        NewsApp.send_click(mContext, title, PageName, m.getTitle(), "點擊");
        Intent intent;
        if (IsPad) {
            intent = getPadIntent(position);
        } else {
            ListItemAdapter la = new ListItemAdapter(mContext, itemList, "1");
            la.setActivity(mActivity);
            intent = la.getIntent(position);
            // A null intent means the item opened by itself (a custom tab).
            if (intent == null) return;
        }
        intent.putExtra("ChannelName", title);
        intent.putExtra("PageTitle", title);
        intent.putExtra("t1", PageName);
        intent.putExtra("t2", title);
        mContext.startActivity(intent);
    }

    /**
     * The same choice as TabViewAdapter.itemClick: web-like types open TabWebView, streams
     * VideoFullPage, "more" TabMore, and everything else the article pager on this item.
     */
    Intent getPadIntent(int position) {
        listItem m = itemList.items[position];
        Intent intent;
        switch (m.type) {
            case "webview":
            case "youtube":
            case "insidead":
                intent = new Intent(mContext, TabWebView.class);
                intent.putExtra("targetURL", Uri.parse(m.content).toString());
                break;
            case "more":
                intent = new Intent(mContext, TabMore.class);
                intent.putExtra("CateItem", json.SerializeObject(m));
                break;
            case "m3u8":
            case "mp4":
            case "rtsp":
                intent = new Intent(mContext, VideoFullPage.class);
                intent.putExtra("targetURL", Uri.parse(m.content).toString());
                break;
            default:
                intent = new Intent(mContext, TabContent.class);
                intent.putExtra("ContentList", json.SerializeObject(itemList));
                intent.putExtra("ContentNo", position);
                break;
        }
        return intent;
    }
}
