package com.raltaza.Video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.raltaza.data.Itemlist;
import com.raltaza.data.boxItem;
import com.raltaza.data.contentItem;
import com.raltaza.data.listItem;
import com.raltaza.news.ContentPage;
import com.raltaza.news.R;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;

import java.util.ArrayList;

/**
 * The page of a video item in the article pager of ContentPage. It gets the same arguments as
 * ContentItem and uses "ContentItem" (the listItem JSON), "bigPic" and "PageStep". The first row
 * is the video itself, made from the item; the item's content is then fetched, an article JSON
 * whose body goes under the video and whose boxs are listed below it as recommended videos, one
 * box title over each box. The rows are drawn by ContenAdapter.
 */
public class VideoContentItem extends Fragment {
    View rootView;
    ListView listView;
    ContentPage mContentPage;
    listItem NowItem;
    contentItem bodyitem;
    int PageStep;
    ArrayList<inside_data> dataArr = new ArrayList<inside_data>();
    ContenAdapter adapter;

    weblistener listener = new weblistener() {
        @Override
        public void onFinish(String res) {
            // An empty or "ERR" reply leaves the video row alone, without text or recommendations.
            if (res.length() == 0 || res.startsWith("ERR")) {
                return;
            }
            try {
                bodyitem = json.DeserializeObject(res, contentItem.class);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            dataArr.get(0).body = bodyitem.body;
            // topIndex and secondIndex are the box and the item in it, which toConten opens.
            for (int i = 0; i < bodyitem.boxs.length; i++) {
                boxItem box = bodyitem.boxs[i];
                for (int j = 0; j < box.items.length; j++) {
                    listItem item = box.items[j];
                    inside_data data = new inside_data();
                    data.show_type = item.showtype;
                    data.photo_s = item.photo_s;
                    data.type = item.type;
                    data.content = item.content;
                    data.title = item.getTitle();
                    data.viewtime = item.viewtime;
                    data.auther = item.auther;
                    data.summary = item.summary;
                    data.topIndex = i;
                    data.secondIndex = j;
                    data.showTitle = (j == 0);
                    data.other_title = box.title;
                    data.showDivider = true;
                    dataArr.add(data);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    OnVideoItemClick videoclick = new OnVideoItemClick() {
        /**
         * The box's list goes on top of Content_Memory with the analytics action "內容頁:<box
         * title>", and the pager reloads in place on it at the tapped video. Back returns to the
         * list before (ContentPage.reload).
         */
        @Override
        public void toConten(int topIndex, int secondIndex) {
            boxItem box = bodyitem.boxs[topIndex];
            send_click(box.title);
            mContentPage.addContentPageNum(json.SerializeObject(new Itemlist(box.items)), secondIndex, String.format("內容頁:%s", box.title), false);
            mContentPage.toLoad();
        }

        @Override
        public void toWeb(String url, String title) {
        }

        /**
         * The share buttons of the video row: ContentPage shares the item on screen by the id of
         * the button (conten_fb or conten_line).
         */
        @Override
        public void toShare(int viewId, int position) {
            Intent nextIntent = new Intent("ContentItemShare");
            nextIntent.putExtra("ShareId", viewId);
            nextIntent.putExtra("PageStep", PageStep);
            rootView.getContext().sendBroadcast(nextIntent);
        }

        @Override
        public void toList(String url, String title) {
        }

        @Override
        public void toConten(Itemlist list, int position, String title) {
        }
    };

    /**
     * ContentPage saves the new size before it sends FontSize, and ContenAdapter reads the saved
     * size whenever it draws the video row, so drawing the rows again applies it.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    /**
     * Reports a click area as a broadcast, as ContentItem does.
     */
    void send_click(String area) {
        Intent mIntent = new Intent("com.raltaza.news.ContentItemSendClick");
        mIntent.putExtra("area", area);
        rootView.getContext().sendBroadcast(mIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so the page is built and fetched once per
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.video_contentitem, container, false);
            mContentPage = (ContentPage) getActivity();
            Bundle bundle = getArguments();
            PageStep = bundle.getInt("PageStep", 0);
            NowItem = json.DeserializeObject(bundle.getString("ContentItem"), listItem.class);
            Log.d("VideoContentItem", String.format("ContentNo=%d content=%s", bundle.getInt("ContentNo", 0), NowItem.content));

            // The video row: content2 is the YouTube id of a YouTube item and the video URL of any
            // other.
            inside_data main = new inside_data();
            main.show_type = 0;
            main.bigPic = bundle.getBoolean("bigPic", false);
            main.photo_s = NowItem.photo_s;
            main.type = NowItem.type;
            main.content = NowItem.content2;
            main.title = NowItem.getTitle();
            main.viewtime = NowItem.viewtime;
            dataArr.add(main);

            listView = (ListView) rootView.findViewById(R.id.video_content_list);
            adapter = new ContenAdapter(mContentPage, dataArr, videoclick, NowItem);
            // Ad rows read the activity while they are built, so it is set before the list shows.
            adapter.setActivity(mContentPage);
            listView.setAdapter(adapter);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("FontSize");
            ContextCompat.registerReceiver(getActivity().getApplicationContext(), mBroadcast, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

            webget.execute(NowItem.content, listener);
        }
        // The page shown first is made visible before it is attached, so its turn comes here.
        if (getUserVisibleHint())
            mContentPage.page_init(false, null);
        return rootView;
    }

    /**
     * A video page has no reading aloud: when it comes on screen, a reading still running on
     * another page is stopped and the speech items leave the menu.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mContentPage != null)
            mContentPage.page_init(false, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rootView != null)
            getActivity().getApplicationContext().unregisterReceiver(mBroadcast);
    }
}
