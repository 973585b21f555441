/*
 * Displays one news article inside a fragment and keeps its web view, title, time and related-box
 * list in step with the fetched content. Arguments give a JSON list item plus page position data.
 * The first layout pass and each swipe refresh fetch the item's content URL through webget.
 * mWeblistener parses the reply into bodyitem, loads its HTML into the WebView and builds the
 * RecyclerView adapter. RunWebViewClient reapplies the stored font size after each body load and
 * stops the refresh spinner. A receiver registered in onStart handles font-size and reload
 * broadcasts, and the ScrollView's touch-up sends this page's scroll position out as a broadcast.
 */
package com.raltaza.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltaza.data.contentItem;
import com.raltaza.data.listItem;
import com.raltaza.data.pageItem;
import com.raltaza.data.settingItem;
import com.raltaza.data.viewpageList;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.tools.ScaleImage;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;

public class TabContentView extends Fragment
{
    int IsGCM = 0;
    View rootView;
    String ChannelName;
    String PageTitle;
    /**
     * Position of this page among its siblings; ReloadWebView broadcasts compare it with NowPage
     * and with the list of pages to reload.
     */
    int ContentNo;
    /**
     * Depth of this page in the navigation chain; sent with every outgoing broadcast, and the
     * related-box adapter gets one more than this.
     */
    int PageStep = 0;

    ScrollView mScrollView;
    RecyclerView   mRecyclerView;
    TabContentViewAdapter mTabViewAdapter;
    TextView boxTitle;
    WebView mWebView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RunWebViewClient mRunWebViewClient;

    TextView newsTitle;
    ImageView fbTalk;
    TextView newsTime;
    LinearLayout newsLine;
    LinearLayout newsTopLine;
    /**
     * Parsed from the ContentItem argument; its title and viewtime fill the header before the
     * fetch, content is the fetch URL and fbshared is the comment-page parameter.
     */
    listItem NowItem;

    public TabContentView()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated tree is cached, so if the view is created again the same tree is returned
        // and no second fetch or listener setup happens.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.pad_tabcontentview, container, false);
            // Order matters: initData supplies NowItem, initView finds the views, and only then
            // can setViewValue fill and wire them.
            initData();
            initView();
            setViewValue();
            return rootView;
        }
        else
        {
            return rootView;
        }
    }

    void initData()
    {
        // Arguments must be set before the view is first created, because the bundle is used
        // without a null check.
        Bundle bundle = getArguments();
        String ListItemJson = bundle.getString("ContentItem");
        PageStep = bundle.getInt("PageStep", 0);
        ChannelName = bundle.getString("ChannelName");
        PageTitle = bundle.getString("PageTitle");
        IsGCM = bundle.getInt("IsGCM", 0);
        ContentNo = bundle.getInt("ContentNo", 0);
        NowItem = json.DeserializeObject(ListItemJson, listItem.class);
    }

    void initView()
    {
        mScrollView = (ScrollView)rootView.findViewById(R.id.newsPanel);
        mScrollView.setOnTouchListener(mOnTouchListener);
        newsLine = (LinearLayout)rootView.findViewById(R.id.newsLine);
        newsTitle = (TextView)rootView.findViewById(R.id.newsTitle);
        fbTalk = (ImageView)rootView.findViewById(R.id.newsFBTalk);
        newsTopLine = (LinearLayout)rootView.findViewById(R.id.newsTopLine);
        mWebView = (WebView)rootView.findViewById(R.id.newsBody);
        newsTime = (TextView)rootView.findViewById(R.id.newsTime);
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
    }

    View.OnClickListener viewClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        }
    };

    /**
     * Returns before a body has been parsed, so nothing is broadcast until onFinish has set
     * bodyitem; after that it reports the article key, current scroll offset and page depth.
     */
    void triggerCheckSlotThree()
    {
        if(bodyitem == null) return;
        Intent intent = new Intent("tabcontentactive");
        intent.putExtra("MainKey",bodyitem.main_key);
        intent.putExtra("ScrollY",mScrollView.getScrollY());
        intent.putExtra("PageStep",PageStep);
        rootView.getContext().sendBroadcast(intent);
    }

    View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            // Only the finger lift triggers the broadcast, and returning false leaves the scroll
            // gesture to the ScrollView itself.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                triggerCheckSlotThree();
            }
            return false;
        }
    };

    void setViewValue()
    {
        newsTitle.setText(NowItem.getTitle());
        newsTime.setText(NewsApp.getTimeString(NowItem.viewtime));
        // setWebView runs before any fetch can finish, so mRunWebViewClient exists when onFinish
        // sets its flag.
        setWebView();
        setSharePanel();
        setFaceBookTalk();
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // A pull to refresh repeats the same fetch with the same listener, so a refresh goes
        // through the whole onFinish path again.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                webget.execute(NowItem.content, mWeblistener);
            }
        });
        // Posting defers the first fetch until the layout is attached, so the spinner can be shown
        // while the content loads.
        mSwipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                mSwipeRefreshLayout.setRefreshing(true);
                webget.execute(NowItem.content, mWeblistener);
            }
        });
    }

    void setFaceBookTalk()
    {
        fbTalk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent pd = new Intent(rootView.getContext(), TabWebView.class);
                pd.putExtra("ChannelName", ChannelName);
                // Uri.Builder encodes fbshared as the url query parameter of the comments address
                // before TabWebView opens it.
                pd.putExtra("targetURL", Uri.parse(NewsApp.getURLs("fbcomments")).buildUpon()
                        .appendQueryParameter("url", NowItem.fbshared)
                        .build().toString());
                startActivity(pd);
            }
        });
    }

    void setSharePanel()
    {
        // All seven share icons share one listener; the receiver tells them apart by the clicked
        // view id sent as arge, and each id must exist in the layout or setOnClickListener throws.
        final int ids[]={R.id.tab_share_fb,R.id.tab_share_gplus,R.id.tab_share_line,R.id.tab_share_pluirk,R.id.tab_share_twitter};
        View.OnClickListener shareClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent Shareintent = new Intent("tabcontentshare");
                Shareintent.putExtra("arge", view.getId());
                Shareintent.putExtra("PageStep", PageStep);
                rootView.getContext().sendBroadcast(Shareintent);
            }
        };
        View panel = rootView.findViewById(R.id.share_panel);
        for (int x = 0; x < ids.length; x++)
        {
            ImageView img = (ImageView) panel.findViewById(ids[x]);
            img.setOnClickListener(shareClick);
        }

        final int ids1[]={R.id.tab_share_fb_top,R.id.tab_share_line_top};
        for (int x = 0; x < ids1.length; x++) {
            ImageView img = (ImageView) rootView.findViewById(ids1[x]);
            img.setOnClickListener(shareClick);
        }
    }

    void setWebView()
    {
        mWebView.setFocusable(false);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript has to be on because setFontSize works by running page functions through
        // javascript: URLs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mRunWebViewClient = new RunWebViewClient(rootView.getContext());
        mWebView.setWebViewClient(mRunWebViewClient);
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    //控制Webview字型大小
    void setFontSize(int layoutitemid)
    {
        // The loaded body must define showMid, showBig and showSmall; any id other than the three
        // size ids falls back to showMid.
        if (layoutitemid == R.id.tab_fontsize_mid)
            mWebView.loadUrl("javascript:showMid();");
        else if (layoutitemid == R.id.tab_fontsize_big)
            mWebView.loadUrl("javascript:showBig();");
        else if (layoutitemid == R.id.tab_fontsize_small)
            mWebView.loadUrl("javascript:showSmall();");
        else
            mWebView.loadUrl("javascript:showMid();");
    }

    public class RunWebViewClient extends WebViewClient
    {
        ScaleImage mScaleImage;
        Context mContext;
        /**
         * Set just before a body is loaded with loadDataWithBaseURL so the next onPageFinished
         * knows to apply the font size.
         */
        boolean loadDataWithBaseURL = false;
        /**
         * Marks that the font size has just been applied; the following onPageFinished clears it
         * instead of applying the size again.
         */
        boolean setFontSizeEND = false;
        settingItem mSetting;

        public void setLoadDataWithBaseURL(boolean _loadDataWithBaseURL)
        {
            loadDataWithBaseURL = _loadDataWithBaseURL;
        }

        public RunWebViewClient(Context _context)
        {
            mContext = _context;
            mSetting = new settingItem(mContext);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Links with this image-host prefix open in ScaleImage and all others go to
            // TabWebView; returning true in both cases keeps the article WebView on its own
            // content.
            if (url.startsWith("http://img.ltn.com.tw"))
            {
                mScaleImage = new ScaleImage(mContext, url);
            }
            else
            {
                Intent pd = new Intent(mContext, TabWebView.class);
                pd.putExtra("ChannelName", ChannelName);
                pd.putExtra("targetURL", Uri.parse(url).toString());
                startActivity(pd);
            }
            return true;
        }

        Runnable finished = new Runnable()
        {
            @Override
            public void run()
            {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        };

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Both flags are cleared here, so the font size is applied once per body load rather
            // than on every page finish.
            if (loadDataWithBaseURL)
            {
                setFontSizeEND = true;
                loadDataWithBaseURL = false;
                // Uses the stored size id, falling back to the mid id when none is stored.
                setFontSize(mSetting.getFontSize(R.id.tab_fontsize_mid));
                Log.d("fb", "onPageFinished.setFontSize");
            }
            else if (setFontSizeEND)
            {
                setFontSizeEND = false;
                Log.d("fb", "onPageFinished.setFontSizeEND");
            }
            Log.d("fb", "onPageFinished");
            // Cancelling before reposting restarts the 2000 ms delay, so the spinner stops 2
            // seconds after the last page finish rather than the first.
            mSwipeRefreshLayout.removeCallbacks(finished);
            mSwipeRefreshLayout.postDelayed(finished, 2000);
            super.onPageFinished(view, url);
        }
    }

    private BroadcastReceiver mBroadcast = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context mContext, Intent mIntent)
        {
            String Action = mIntent.getAction();
            switch (Action)
            {
                case "tabcontentviewfontsize":
                    // A missing arge falls back to the mid size.
                    int arge = mIntent.getIntExtra("arge", R.id.tab_fontsize_mid);
                    setFontSize(arge);
                    return;
                case "ReloadWebView":
                    // A missing NowPage defaults to ContentNo, which makes this page count as the
                    // shown one and skips the reload.
                    int ShowPage = mIntent.getIntExtra("NowPage",ContentNo);
                    String TabViewPage = mIntent.getStringExtra("ViewPage");
                    viewpageList mViewpageList = new viewpageList();
                    Log.d("fb","ReloadWebView:"+TabViewPage);
                    // The ViewPage extra is expected on every ReloadWebView broadcast; unparseable
                    // JSON leaves the freshly constructed viewpageList in place.
                    if(!TabViewPage.equals(""))
                    {
                        try
                        {
                        mViewpageList = json.DeserializeObject(TabViewPage, viewpageList.class);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    Log.d("fb",String.format("ShowPage: %d, ThisPage: %d",ShowPage,ContentNo));
                    // Only a page that has already parsed a body and still has its WebView can
                    // reload.
                    if((bodyitem!=null)&&(mWebView!=null))
                    {
                        if(ContentNo!=ShowPage) //本面是否即為顯示面
                        {
                            // For example, with NowPage 3 and data [2, 4], the page with ContentNo
                            // 4 reloads its body while pages 2 and 3 do not.
                            if(mViewpageList.data.contains(ContentNo))
                            {
                                // As in onFinish, the flag makes onPageFinished reapply the stored
                                // font size after this reload.
                                mRunWebViewClient.setLoadDataWithBaseURL(true);
                                mWebView.loadDataWithBaseURL(BaseURL, bodyitem.body, "text/html", "utf-8", null);
                            }
                        }
                    }
                    return;
            }
        }
    };

    public class TabContentViewAdapter extends TabViewAdapter
    {
        public TabContentViewAdapter(Context _context)
        {
            super(_context);
        }

        @Override
        public int getItemViewType(int position)
        {
            // Rows whose itemtype is title get view type 5 and all other rows get 4.
            if (list.get(position).itemtype.equals("title"))
                return 5;
            else
                return 4;
        }
    }

    /**
     * Base for resolving relative links in both the article body and the placeholder page.
     */
    String BaseURL = "http://app.ltn.com.tw";

    /**
     * Null until a fetch reply parses; triggerCheckSlotThree and the reload broadcast both wait on
     * it.
     */
    contentItem bodyitem;
    weblistener mWeblistener = new weblistener()
    {
        // Placeholder for failed or empty replies, with a fixed viewport and a 200px tall blank
        // line so the body area keeps some height.
        private String getEmtryPage()
        {
            return "<!DOCTYPE HTML><html><head><title>loadingpage</title><meta charset='utf-8'>"
                    + "<meta name='viewport' content='width=device-width, initial-scale=1.0, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0' /></head>"
                    + "<body><div style='line-height: 200px;'>&nbsp;</div></body></html>";
        };

        @Override
        public void onFinish(String res)
        {
            // Empty and ERR-prefixed replies show the placeholder without setting the font flag,
            // so no font size is applied to it.
            if(res.length()==0)
            {
                mWebView.loadDataWithBaseURL(BaseURL, getEmtryPage(), "text/html", "utf-8", null);
            }
            else if (res.startsWith("ERR"))
            {
                mWebView.loadDataWithBaseURL(BaseURL, getEmtryPage(), "text/html", "utf-8", null);
            }
            else if (res == "")
            {
                mWebView.loadDataWithBaseURL(BaseURL, getEmtryPage(), "text/html", "utf-8", null);
            }
            else
            {
                try
                {
                    // The flag is set before parsing, so if parsing throws, it is still set when
                    // the placeholder loaded in the catch finishes and the font size is applied to
                    // that page.
                    mRunWebViewClient.setLoadDataWithBaseURL(true);
                    bodyitem = json.DeserializeObject(res, contentItem.class);
                    mWebView.loadDataWithBaseURL(BaseURL, bodyitem.body, "text/html", "utf-8", null);
                    // The fetched title and time override the ones taken from the argument item
                    // only when they are present.
                    if (bodyitem.title != null)
                        newsTitle.setText(bodyitem.title);
                    if (bodyitem.viewtime != null)
                        newsTime.setText(NewsApp.getTimeString(bodyitem.viewtime));
                    // The related boxes are wrapped in a pageItem with empty type and theme so the
                    // shared adapter can take them.
                    pageItem item = new pageItem();
                    item.type = "";
                    item.theme = "";
                    item.boxs = bodyitem.boxs;
                    // A new adapter is built on each successful fetch, so a refresh replaces the
                    // related list rather than adding to it.
                    mTabViewAdapter = new TabContentViewAdapter(rootView.getContext());
                    mTabViewAdapter.setIntentarge("ChannelName", ChannelName);
                    mTabViewAdapter.setIntentarge("CateName", PageTitle);
                    mTabViewAdapter.setcontentbox(true);
                    mTabViewAdapter.setIntentarge("t1", "內容頁");
                    mTabViewAdapter.setIntentarge("PageTitle", PageTitle);
                    // Pages opened from this list sit one level deeper than this one.
                    mTabViewAdapter.setPageStep(PageStep + 1);
                    mTabViewAdapter.setItem(item);
                    mRecyclerView.setAdapter(mTabViewAdapter);
                    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(rootView.getContext());
                    mRecyclerView.setLayoutManager(mLinearLayoutManager);
                }
                catch (Exception ex)
                {
                    mWebView.loadDataWithBaseURL(BaseURL, getEmtryPage(), "text/html", "utf-8", null);
                }
            }
        }
    };

    boolean mBroadcastRegistered = false;
    @Override
    public void onStart()
    {
        super.onStart();
        if (mBroadcastRegistered) return;
        mBroadcastRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("tabcontentviewfontsize"); // 設定字型大小
        filter.addAction("ReloadWebView");//設定當換頁之後自動重定向
        // Registered as not exported, so only broadcasts from inside the app reach this receiver.
        // Registered on the first onStart and released only in onDestroy, so each broadcast is
        // handled once.
        ContextCompat.registerReceiver(getActivity(), mBroadcast, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // unregisterReceiver throws if the receiver was never registered, for example when the
            // fragment is destroyed before its first onStart, and the catch absorbs that.
            getActivity().unregisterReceiver(mBroadcast);
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The adapter exists only after a successful fetch; notifying it on resume redraws its
        // rows with current data.
        if (mTabViewAdapter != null)
            mTabViewAdapter.notifyDataSetChanged();
    }
}
