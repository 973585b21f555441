package com.raltaza.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltaza.data.boxItem;
import com.raltaza.data.cateItem;
import com.raltaza.data.pageItem;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;

/**
 * One channel tab: the boxes of the tab's page in two columns, box titles across both. The page
 * is fetched from the tab's url; a history tab (type "history") shows instead what was read on
 * its day (url holds the yyyyMMdd date). Pull to refresh loads it again.
 */
public class TabView extends Fragment {
    View rootView;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    TabViewAdapter mTabViewAdapter;
    cateItem NowCateItem;
    int CateItemNo;
    Bundle args;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept like TabContentView's, so a tab shown again keeps its list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pad_tabview, container, false);
            args = getArguments();
            CateItemNo = args.getInt("CateItemNo", 0);
            NowCateItem = json.DeserializeObject(args.getString("CateItem"), cateItem.class);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(rootView.getContext(), 2);
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Article and photo rows fill one column; titles and hidden rows both.
                    int type = mTabViewAdapter.getItemViewType(position);
                    return (type == 0 || type == 3 || type == 6) ? 1 : 2;
                }
            });
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData();
                }
            });
            mSwipeRefreshLayout.setRefreshing(true);
            loadData();
        }
        return rootView;
    }

    void loadData() {
        if (NowCateItem.type.equals("history")) {
            pageItem item = new pageItem();
            item.boxs = new boxItem[]{new boxItem()};
            item.boxs[0].title = NowCateItem.title;
            item.boxs[0].items = NewsApp.getLocalDB().history_list(NowCateItem.url);
            setItem(item);
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            webget.execute(NowCateItem.url, mWeblistener);
        }
    }

    weblistener mWeblistener = new weblistener() {
        @Override
        public void onFinish(String res) {
            mSwipeRefreshLayout.setRefreshing(false);
            // A failed or empty reply leaves the list as it was.
            if (res.startsWith("ERR") || res.equals("")) return;
            try {
                setItem(json.DeserializeObject(res, pageItem.class));
            } catch (Exception ex) {
                Log.d("fb:tabview", ex.toString());
            }
        }
    };

    /**
     * A new adapter per load. Articles opened from it get this tab's names for their reports.
     */
    void setItem(pageItem item) {
        mTabViewAdapter = new TabViewAdapter(rootView.getContext());
        mTabViewAdapter.DisableTitle(args.getInt("hideTitle", 0) == 1);
        mTabViewAdapter.DisableboxTitle(args.getInt("hideboxTitle", 0) == 1);
        mTabViewAdapter.setIntentarge("CateName", args.getString("PageTitle"));
        for (String key : new String[]{"ChannelName", "PageTitle", "t1", "t2", "t3", "t4"}) {
            if (args.getString(key) != null) mTabViewAdapter.setIntentarge(key, args.getString(key));
        }
        mTabViewAdapter.setItem(item);
        mRecyclerView.setAdapter(mTabViewAdapter);
    }

    /**
     * Tapping this tab again while it is shown scrolls the list back to the top.
     */
    BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("CateItemNo", -1) == CateItemNo) mRecyclerView.scrollToPosition(0);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        ContextCompat.registerReceiver(getActivity(), mBroadcast, new IntentFilter("ScrollToTop"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mBroadcast);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows, so articles read meanwhile show as read.
        if (mTabViewAdapter != null) mTabViewAdapter.notifyDataSetChanged();
    }
}
