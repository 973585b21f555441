/*
 * Shows one news category as a pull-to-refresh list inside a channel screen, and loads its feed
 * only once the page is both visible and has its view. onCreateView and setUserVisibleHint each
 * set a flag and call LazyLoad. The first time both flags hold, CreateView reads the arguments
 * bundle and LoadData fetches the category URL, whose reply the listener turns into a
 * ListItemAdapter. On resume the page reloads if its data is over three minutes old, and it
 * registers broadcast receivers that onPause removes; these let other screens resize fonts,
 * reload, scroll to top or preload a page by its number.
 */
package com.raltaza.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltaza.data.Itemlist;
import com.raltaza.data.ListItemAdapter;
import com.raltaza.data.cateItem;
import com.raltaza.data.pageItem;
import com.raltaza.tools.NestedListView;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;

import java.sql.Timestamp;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatePage extends Fragment {
    /**
     * Receives the fetched reply as a string. It stops the spinner first, so a failed or empty
     * reply (starting with "ERR", or blank) still ends the refresh.
     */
    weblistener listener = new weblistener() {
        @Override
        public void onFinish(String res) {
            mSwipeRefreshLayout.setRefreshing(false);
            if ( res.startsWith("ERR") || res.isEmpty() ) {
                return;
            }
            // Keeps the last good raw reply, even when parsing it fails below.
            ContentList = res;
            try {
                pageItem pi = json.DeserializeObject(res, pageItem.class);
                if (pi.boxs.length >= 1) {
                    // Keep at most the first 250 items of the first box
                    if (pi.boxs[0].items.length > 250) {
                        // The cut is made on the raw JSON and then parsed again. With 300 items,
                        // indices 0 to 249 are copied into NewArray and the other 50 are dropped.
                        JSONObject jsonObject = new JSONObject(res);
                        JSONArray NewArray = new JSONArray();
                        JSONArray items = jsonObject.getJSONArray("boxs").getJSONObject(0).getJSONArray("items");
                        for (int i = 0; i < 250; ++i) {
                            NewArray.put(items.getJSONObject(i));
                        }
                        jsonObject.getJSONArray("boxs").getJSONObject(0).put("items", NewArray);
                        pageItem npi = json.DeserializeObject(jsonObject.toString(), pageItem.class);
                        da = new ListItemAdapter(rootView.getContext(), new Itemlist(npi.boxs[0].items), "0");
                    } else {
                        da = new ListItemAdapter(rootView.getContext(), new Itemlist(pi.boxs[0].items), "0");
                    }

                    da.setActivity(mActivity);
                    String MyTitle = NowCateItem.title;
                    // The titles are the alias (or the title when the alias is empty), then the
                    // channel name, then the category title.
                    String[] titles = new String[]{(NowCateItem.alias.equals("")) ? MyTitle : NowCateItem.alias, ChannelName, NowCateItem.title};
                    da.setTitles(titles);
                    listView.setAdapter(da);
                }
                // Stamps the load time whenever parsing succeeds, even if there are no boxes, so
                // ReLoadData waits another three minutes.
                DataOverTime(true);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Set in CreateView by casting the host activity, so the host must be a ChannelBase.
     */
    ChannelBase mActivity;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    View rootView;
    ActionBar mBar;
    cateItem NowCateItem;
    String ContentList;
    NestedListView listView;
    ListItemAdapter da;
    String ChannelName;
    int CateItemNo;
    /**
     * The time of the last load, used by DataOverTime. It is null until the first check.
     */
    Timestamp dataTime;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("asd", "onActivityResult: 123");
        // Runs after a detail screen opened with request code 1 returns, and redraws the rows with
        // the data they already hold.
        if (da != null) {
            da.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ReLoadData needs the views that CreateView sets up, so it runs only after the first
        // load.
        if (isLoaded) {
            show_log("onResume: true");
            ReLoadData();
        } else {
            show_log("onResume: false");
        }

        IntentFilter IF = new IntentFilter();
        IF.addAction("FontSizeAdj");
        IF.addAction("ReloadPage");
        IF.addAction("ScrollToTop");
        // The receivers are registered here and removed in onPause, so they only act while the
        // page is resumed.
        getContext().registerReceiver(mBroadcast, IF);
        getContext().registerReceiver(PreLoadBroadcast, new IntentFilter(ViewNews.CallPreLoad));
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(mBroadcast);
        getContext().unregisterReceiver(PreLoadBroadcast);
    }

    // Returns true when the data should be (re)loaded: forced, first time, or older than 3 minutes
    boolean DataOverTime(boolean again) {
        boolean result = false;
        Timestamp tt = new Timestamp(Calendar.getInstance().getTimeInMillis());
        if ( again ) {
            dataTime = tt;
            result = true;
        } else {
            if ( dataTime == null ) {
                result = true;
                dataTime = tt;
            } else {
                // For example, a load at time t followed by a resume at t+200000 ms gives
                // dt=200000, which is over 180000 (three minutes), so the page reloads. At t+60000
                // it does not.
                long dt = tt.getTime() - dataTime.getTime();
                Log.d("fb", String.format("CatePage, dt=%d, tt=%d", dt, 180000L));
                if ( dt > 180000L ) {
                    result = true;
                    dataTime = tt;
                }
            }
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused. Later calls return the same rootView without
        // running LazyLoad again.
        if ( rootView == null ) {
            rootView = inflater.inflate(R.layout.catepage, container, false);

            show_log("onCreateView");

            isViewCreated = true;
            LazyLoad();

        }
        return rootView;
    }

    // Called when the fragment is no longer in use.  This is called
    // after {@link #onStop()} and before {@link #onDetach()}.
    @Override
    public void onDestroy() {
        super.onDestroy();
        show_log("onDestroy");
    }

    private boolean isViewCreated = false;
    private boolean isUIVisible = false;
    private boolean isLoaded = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if ( isVisibleToUser ) {
            isUIVisible = true;
            show_log("setUserVisibleHint: true");
            LazyLoad();
        } else {
            isUIVisible = false;
            show_log("setUserVisibleHint: false");
        }
    }

    void show_log(String msg) {
        // Reads the arguments again on every call and parses its own cateItem, which hides the
        // field. That lets it log before CreateView has run.
        Bundle bundle = getArguments();
        String ch = bundle.getString("ChannelName");
        int cn = bundle.getInt("CateItemNo", 0);
        String ty = bundle.getString("typeid");
        String item = bundle.getString("CateItem");
        cateItem NowCateItem = json.DeserializeObject(item, cateItem.class);
        Log.d("fragment_show", String.format("ChannelName=%s CateItemNo=%s typeid=%s cateitem.title=%s msg=%s", ch, cn, ty, NowCateItem.title, msg));

    }

    void LazyLoad() {
        // Loading waits until the page is visible. onCreateView covers the case where the hint
        // arrives first.
        if ( !isUIVisible ) {
            show_log("LazyLoad: UIVisible=false");
            return;
        }

        RealLazyLoad();
    }

    void RealLazyLoad() {
        show_log("LazyLoad");
        if ( !isViewCreated ) {
            show_log("LazyLoad: not ViewCreated=false");
            return;
        }

        // isLoaded is set before CreateView, so the views are bound and the first fetch starts
        // only once per fragment.
        if ( isLoaded ) {
            show_log("LazyLoad: IsLoadData=true");
            return;
        }

        isLoaded = true;
        show_log("LazyLoad: CreateView");
        CreateView();

        show_log("LazyLoad: LoadData");
        LoadData();
    }

    void LoadData() {
        // Posting puts the spinner and the request on the layout's message queue. The listener
        // later clears the spinner when the reply arrives.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                Log.e("asd", "NowCateItem.url " + NowCateItem.url);
                webget.execute(NowCateItem.url, listener);
            }
        });
    }

    void ReLoadData() {
        if ( !isLoaded ) {
            return;
        }
        // A fetch already in progress, or data under three minutes old, only redraws the current
        // adapter.
        if ( !mSwipeRefreshLayout.isRefreshing() && DataOverTime(false) ) {
            LoadData();
        } else {
            if (da != null) {
                da.notifyDataSetChanged();
            }
        }
    }

    void CreateView() {
        mActivity = (ChannelBase) getActivity();
        mBar = mActivity.getSupportActionBar();

        Bundle bundle = getArguments();
        String item = bundle.getString("CateItem");
        // click_title and the channel name are passed on to each detail intent in itemClick.
        click_title = bundle.getString("click_title");
        ChannelName = bundle.getString("ChannelName");
        CateItemNo = bundle.getInt("CateItemNo", 0);
        NowCateItem = json.DeserializeObject(item, cateItem.class);
        listView = (NestedListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClick);
        listView.setOnTouchListener(mOnTouchListener);
        listView.setOnScrollListener(mOnScrollListener);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // A pull-down always fetches, with no three-minute check.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadData();
            }
        });
    }

    String click_title = "";
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter builds the intent for a row. A null intent means the row does nothing
            // when tapped.
            Intent intent = da.getIntent(position);
            if ( intent == null ) {
                return;
            }

            String MyTitle = NowCateItem.title;
            if ( !NowCateItem.alias.equals("") ) {
                MyTitle = NowCateItem.alias;
            }

            // The two fixed labels are logged together with the channel name and the category
            // title.
            NewsApp.send_click(getContext(), ChannelName, "首頁", NowCateItem.title, "點擊");
            intent.putExtra("click_title", click_title);
            intent.putExtra("CateTitle", NowCateItem.title);
            intent.putExtra("CateName", MyTitle);
            intent.putExtra("ChannelName", ChannelName);
            intent.putExtra("t1", ChannelName);
            intent.putExtra("t2", NowCateItem.title);
            intent.putExtra("PageTitle", MyTitle);
            // A failure to start the activity is logged instead of thrown.
            try {
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                Log.d("asd", "Exception : " + e);
            }
        }
    };

    boolean ListViewOnBottom = false;
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The bottom counts as reached when the last visible row is within two of the end. For
            // example, first=10, visible=8, total=20 gives 18 >= 18. An empty list (0 >= -2) also
            // counts.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
                mActivity.showAds(false);
                ListViewOnBottom = true;
            } else {
                ListViewOnBottom = false;
            }
        }
    };

    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        // Holds the Y position from ACTION_DOWN until the matching ACTION_UP.
        float y1;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    y1 = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float y2 = event.getY();
                    float dy = y2 - y1;
                    // A positive dy means the finger moved down the screen, which hides the
                    // toolbar. An upward swipe shows ads at the bottom and the toolbar elsewhere.
                    if (dy > 0) {
                        mActivity.hideToolbar();
                    } else if (dy < 0) {
                        if(ListViewOnBottom) {
                            mActivity.showAds(false);
                        } else {
                            mActivity.showToolbar();
                        }
                    }
                    break;
            }

            // Returning false leaves the event unconsumed, so the list still scrolls and receives
            // clicks.
            return false;
        }
    };

    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            // Before the first load the views and the adapter are not set, so every action is
            // ignored.
            if ( !isLoaded ) {
                return;
            }
            String action = mIntent.getAction();
            switch (action) {
                case "FontSizeAdj":
                    if (da != null) {
                        da.notifyDataSetChanged();
                    }
                    break;
                case "ReloadPage":
                    // A missing extra gives -1, which matches only a page whose number is -1. This
                    // fetch skips both the three-minute check and the spinner.
                    int cn = mIntent.getIntExtra("NowCateItemNo", -1);
                    if ( CateItemNo == cn ) {
                        Log.e("asd", "NowCateItem.url " + NowCateItem.url);
                        webget.execute(NowCateItem.url, listener);
                    }
                    break;
                case "ScrollToTop":
                    // A missing extra defaults to 0, which scrolls page 0.
                    int i = mIntent.getIntExtra("CateItemNo", 0);
                    if ( CateItemNo == i ) {
                        listView.smoothScrollToPosition(0);
                    }
                    break;
            }
        }
    };

    private BroadcastReceiver PreLoadBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            int i = mIntent.getIntExtra("CateItemNo", 0);
            show_log(String.format("onReceive:%s", i));
            // Compares with the arguments rather than the CateItemNo field, which is only set in
            // CreateView. RealLazyLoad skips the visibility check, so a page that is not shown can
            // still load once its view exists.
            if ( getArguments().getInt("CateItemNo", 0) == i ) {
                RealLazyLoad();
            }
        }
    };
}
