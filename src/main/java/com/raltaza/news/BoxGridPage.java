/*
 * Shows one news category as a scrolling list of boxes fetched from the category's URL.
 * onCreateView reads the category JSON, channel name and page number from the arguments and wires
 * the list and the pull-to-refresh layout. onResume registers for broadcasts and starts a fetch
 * when the data is missing or stale, and webget hands the response to listener. The listener
 * parses it, forces every box to the grid layout, installs a new adapter and restarts the
 * staleness clock. Item clicks open the Intent the adapter builds, and scroll and touch listeners
 * drive the hosting activity's toolbar and ads.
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

import com.raltaza.data.BoxListItemAdapter;
import com.raltaza.data.boxlistitem;
import com.raltaza.data.cateItem;
import com.raltaza.data.pageItem;
import com.raltaza.tools.NestedListView;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;

import java.sql.Timestamp;
import java.util.Calendar;

public class BoxGridPage extends Fragment {

    /**
     * Deserialized in onCreateView from the "CateItem" argument; its url drives every fetch, and
     * its title or alias feeds page titles.
     */
    cateItem NowCateItem = null;
    String ContentList;
    /**
     * Compared with broadcast extras so only the targeted page scrolls or reloads.
     */
    int CateItemNo;
    String ChannelName;
    BoxListItemAdapter da;
    NestedListView listView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Time of the last load or staleness reset; null until the first check in onResume.
     */
    Timestamp dataTime = null;
    /**
     * Cached so later onCreateView calls return the same view without inflating or wiring it
     * again.
     */
    View rootView = null;
    ChannelBase mActivity;

    ActionBar mBar;
    weblistener listener = new weblistener() {
        @Override
        public void onFinish(String res) {
            // The spinner is stopped before the result is checked, so failed loads also stop it.
            mSwipeRefreshLayout.setRefreshing(false);
            // Empty responses or ones starting with "ERR" leave the old adapter and dataTime
            // untouched, so the next onResume may try again.
            if (!res.startsWith("ERR") && !res.isEmpty()) {
                ContentList = res;
                try {
                    String PageTitle = NowCateItem.title;
                    // A non-empty alias takes precedence over the title; itemClick applies the
                    // same rule.
                    if(!NowCateItem.alias.equals("")){ PageTitle = NowCateItem.alias;}

                    pageItem item = json.DeserializeObject(res,pageItem.class);
                    for(int i=0;i<item.boxs.length;i++){
                        Log.d("fb",String.format("item%d",i));
                        // Every box is forced to "gridlist" before the adapter sees the page.
                        item.boxs[i].type = "gridlist";

                    }

                    // With zero boxes the current adapter stays in place.
                    if(item.boxs.length>=1){
                        // Page title, channel name, category title and typeid, in this order.
                        String[] ss = {PageTitle,ChannelName,NowCateItem.title,NowCateItem.typeid};
                        da = new BoxListItemAdapter(rootView.getContext(), item, ss);
                        da.setActivity(mActivity);
                        listView.setAdapter(da);
                    }

                    // Restarts the three-minute window from this load, even when no boxes came
                    // back.
                    DataOverTime(true);
                }catch (Exception e){
                    // Parse errors or missing fields are only logged, and the spinner has already
                    // been stopped.
                    Log.d("fb",e.toString());

                }
            }
        }
    };
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
            boxlistitem item = da.getItem(position);
            String BoxTitle = da.P.boxs[item.boxIndex].title;

            // A negative itemIndex passes an empty key instead of indexing the box's items.
            Intent intent = da.getIntent(position,item.itemIndex < 0 ? "" : da.P.boxs[item.boxIndex].items[item.itemIndex].main_key);
            // A null Intent means the row opens nothing, so no click is reported either.
            if(intent==null){
                return;
            }
            NewsApp.send_click(getContext(),NowCateItem.title,"首頁",BoxTitle,"點擊");

            String PageTitle = NowCateItem.title;
            if(!NowCateItem.alias.equals("")){ PageTitle = NowCateItem.alias;}


            intent.putExtra("CateTitle",NowCateItem.title);
            intent.putExtra("CateName",PageTitle);
            intent.putExtra("ChannelName", ChannelName);
            intent.putExtra("t1", ChannelName);
            intent.putExtra("t2", NowCateItem.title);
            intent.putExtra("PageTitle",PageTitle);
            // The result comes back to onActivityResult, which redraws the rows.
            startActivityForResult(intent, 1);


        }
    };
    /**
     * Written by the scroll listener and read by the touch listener on finger-up.
     */
    boolean ListViewOnBottom =false;

    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            String action = mIntent.getAction();
            switch (action) {
                case "FontSizeAdj":
                    if(da!=null) da.notifyDataSetChanged();
                    break;
                case "ScrollToTop":
                    // A missing extra defaults to 0, so such a broadcast scrolls page 0.
                    int NowCateItemNo = mIntent.getIntExtra("CateItemNo", 0);
                    if (CateItemNo == NowCateItemNo ) {
                        listView.smoothScrollToPosition(0);
                    }
                    break;
                case "ReloadPage":
                    // A missing extra defaults to -1, which matches only a page numbered -1.
                    NowCateItemNo = mIntent.getIntExtra("NowCateItemNo", -1);
                    if (CateItemNo == NowCateItemNo) {
                        // The spinner is not turned on here, but listener still turns it off.
                        webget.execute(NowCateItem.url, listener);
                    }

                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(da!=null) da.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so only resumed pages receive these broadcasts.
        getActivity().unregisterReceiver(mBroadcast);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("FontSizeAdj");
        filter.addAction("ReloadPage");
        filter.addAction("ScrollToTop");
        getActivity().registerReceiver(mBroadcast, filter);

        // DataOverTime(false) resets the timestamp itself when it returns true, so resuming again
        // within three minutes does not fetch again.
        if(mSwipeRefreshLayout.isRefreshing()==false && DataOverTime(false)){
            // Posted so the spinner is switched on after the layout has run.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    webget.execute(NowCateItem.url, listener);
                }
            });
        }else{
            if(da!=null) da.notifyDataSetChanged();
        }
    }

    // True when there is no data yet or it is older than three minutes; resets the timestamp then.
    boolean DataOverTime(boolean update) {
        boolean isOverTime = false;
        Timestamp t2 = new Timestamp(Calendar.getInstance().getTimeInMillis());

        if (update) {
            dataTime = t2;
            isOverTime = true;
        } else {
            if (dataTime == null) {
                dataTime = t2;
                isOverTime = true;
            } else {
                // Example: a stamp 200000 ms old exceeds 180000, so this counts as stale and the
                // stamp is reset to now.
                long dt = t2.getTime() - dataTime.getTime();
                Log.d("fb", String.format("CatePage, dt=%d, tt=%d", dt, 3 * 60 * 1000));
                if (dt > 3 * 60 * 1000) {
                    isOverTime = true;
                    dataTime = t2;
                }
            }
        }

        return isOverTime;
    }
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first 10, visible 5, total 17 gives 15 >= 15, so the list counts as at the
            // bottom within two rows.
            if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 2)){
                mActivity.showAds(false);
                ListViewOnBottom = true;
            }else{
                ListViewOnBottom = false;


            }
        }
    };
    /**
     * Compares the finger's Y at down and up to pick the toolbar or ad action for a swipe.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        float y1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    y1 = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float y2 = event.getY();
                    float dy = y2 - y1;
                    // Positive dy means the finger moved down the screen; equal positions change
                    // nothing.
                    if(dy>0){
                        mActivity.hideToolbar();
                    }else if(dy<0){
                        if(ListViewOnBottom) {
                            mActivity.showAds(false);
                        }else{
                            mActivity.showToolbar();
                        }
                    }
                    break;

            }
            // Returning false lets the list still scroll and handle clicks.
            return false;
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.catepage, container, false);
            mActivity = (ChannelBase)getActivity();
            mBar = mActivity.getSupportActionBar();

            Bundle args = getArguments();
            String json_cate = args.getString("CateItem");
            ChannelName = args.getString("ChannelName");
            // Defaults to 0 when the argument is absent.
            CateItemNo = args.getInt("CateItemNo",0);
            NowCateItem = json.DeserializeObject(json_cate,cateItem.class);


            listView = (NestedListView) rootView.findViewById(R.id.listView);
            listView.setOnItemClickListener(itemClick);
            listView.setOnTouchListener(mOnTouchListener);
            listView.setOnScrollListener(mOnScrollListener);

            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh fetches without consulting DataOverTime; the layout is
                    // already showing its spinner.
                    webget.execute(NowCateItem.url, listener);

                }
            });
        }


        return rootView;
    }

}
