/*
 * Shows a swipeable pager of news items decoded from a JSON list in the launching intent, with one
 * fragment per item carrying that item serialized plus shared intent extras. Setup runs in a fixed
 * order: intent extras are read into fields, then the toolbar, the pager and a hidden extra panel
 * are built, since the pager and analytics read what init fills. Each page selection records
 * history, sends analytics built from the t1 to t4 segments, and broadcasts the set of pages seen
 * so far. Toolbar items open font, collect and share popups, and share choices come back as
 * broadcasts filtered by PageStep before ending in an app send intent or a web fallback.
 */
package com.raltaza.pad;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.raltaza.data.Itemlist;
import com.raltaza.data.listItem;
import com.raltaza.data.viewpageList;
import com.raltaza.news.Home;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.tools.ToastUtil;
import com.raltaza.tools.VerticalViewPager;
import com.raltaza.tools.json;
import com.raltaza.tools.webbigdata;

public class TabContent extends PadBaseActivity {
    /**
     * Index of the page the user opened; reset to -1 on its first selection so that later arrivals
     * at the same index are reported as swipes rather than clicks.
     */
    int ContentNo;//from bundle
    String ChannelName;//from bundle
    String PageTitle;//for show title
    VerticalViewPager extrapage;
    View extraview;
    Toolbar toolbar;
    TextView ToolbarTitleView;
    TabContent mTabContent;
    ViewPager page;//for list
    TabContentAdapter pagerAdapter;//for list
    /**
     * Reacts only to selection changes, so the page shown when the pager first appears is handled
     * by setViewPager, not here.
     */
    private ViewPager.OnPageChangeListener pageChang = new ViewPager.OnPageChangeListener() {

        // Positions seen while this listener lives, without duplicates, in order of first visit;
        // the whole list is re-sent with every selection.
        viewpageList viewList = new viewpageList();

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Positions are zero-based, so the third of ten pages shows "3 / 10".
            String msg = String.format("%s / %s", pos + 1, pagerAdapter.getCount());
            showMsg(msg);
            //save news history
            listItem nowitem = pagerAdapter.getDataItem(pos);
            // Revisits are added again, so history gets one entry per selection, not per item.
            NewsApp.getLocalDB().history_add(nowitem, 0);
            //ga sendevent
            if (pos == ContentNo) {
                sendEventName("內容頁:點擊", nowitem.getTitle());
                ContentNo = -1;
            } else {
                sendEventName("內容頁:滑動", nowitem.getTitle());
            }
            if (viewList.data.contains(pos) == false) viewList.data.add(pos);//取得頁面
            // setPackage limits delivery to receivers in that package; the extras carry the
            // current index and the JSON of viewList.
            Intent intent = new Intent("ReloadWebView");
            intent.setPackage("com.raltaza.news");
            intent.putExtra("NowPage", pos);
            intent.putExtra("ViewPage", json.SerializeObject(viewList));
            sendBroadcast(intent);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * 1 selects the push label for the first page, the return to Home on back when SysPath is
     * NOT_OPEN, and skips setting NowPath in onResume.
     */
    int IsGCM = 0;//0:非GCM開啟
    /**
     * Never null after init, so equals in the back handler can run without a null check.
     */
    String SysPath = "";
    /**
     * Tag compared with the PageStep extra of tabcontentshare and tabcontentactive broadcasts, so
     * that among several live instances only the one with the matching step acts.
     */
    int PageStep = 0;

    /**
     * Segments of the analytics action name; init turns missing extras into empty strings, which
     * getActionName treats as the end of the path.
     */
    String t4;
    String t3;
    String t2;
    String t1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("asd", "onCreateView: TabContent");
        setContentView(R.layout.pad_panel);
        mTabContent = this;

        // onCreate already runs on the UI thread, so runOnUiThread runs this block at once; init
        // has to come first because the toolbar and pager read PageTitle, ContentNo, IsGCM and
        // PageStep.
        runOnUiThread(new Runnable() {
            public void run() {
                init();//基本參數設定
                setToolbar(); //set toolbar
                setViewPager();//set news view pager
                setExtraview();
            }
        });
    }

    /**
     * -1 marks "not measured yet"; getWindowSize fills both once, on the first tabcontentactive
     * broadcast.
     */
    int WindowWidth = -1;
    int WindowHeight = -1;
    void getWindowSize() {
        // Only the height is checked, as both are set together.
        if (WindowHeight != -1) return;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowWidth = dm.widthPixels;
        WindowHeight = dm.heightPixels;
    }

    /**
     * Must run after init, because ContentNo and IsGCM decide which events are sent for the
     * starting page.
     */
    void setViewPager() {
        String contentlist = getIntent().getStringExtra("ContentList");
        Log.d("asd", "ContentList: " + contentlist);
        page = (ViewPager) findViewById(R.id.pager);
        // The listener is added before setCurrentItem so that jumping to a non-zero ContentNo goes
        // through onPageSelected, where pos equals ContentNo and a click is logged.
        page.addOnPageChangeListener(pageChang);
        Itemlist list = json.DeserializeObject(contentlist, Itemlist.class);
        pagerAdapter = new TabContentAdapter(getSupportFragmentManager(), list);
        page.setAdapter(pagerAdapter);
        // The pager starts on page 0 without a selection change, so onPageSelected does not fire;
        // the first-page event and history entry are sent here instead.
        if (ContentNo == 0) {
            //first
            if (IsGCM == 1) {
                sendEventName("內容頁:推播", pagerAdapter.getDataItem(0).getTitle());
            } else {
                sendEventName("內容頁:點擊", pagerAdapter.getDataItem(0).getTitle());
            }
            NewsApp.getLocalDB().history_add(pagerAdapter.getDataItem(0), 0);
        } else {
            page.setCurrentItem(ContentNo);
        }
    }

    /**
     * Reads the pager's current item, so it can only run once setViewPager has set page and
     * pagerAdapter.
     */
    void sendScreenName(String C, String N) {
        final int No = page.getCurrentItem();
        listItem nowPageItem = pagerAdapter.getDataItem(No);
        NewsApp.send_view(
                this,
                String.format("內容頁:%s", nowPageItem.getTitle()),
                C,
                N,
                nowPageItem.type
        );
    }

    /**
     * Joins the leading non-empty segments with colons and stops at the first empty one: t1 "A",
     * t2 "B", t3 "" and t4 "D" give "A:B", and an empty t1 gives "".
     */
    String getActionName() {
        if (t1.equals("")) return "";
        String N = t1;
        if (t2.equals("")) return N;
        N += ":" + t2;
        if (t3.equals("")) return N;
        N += ":" + t3;
        if (t4.equals("")) return N;
        N += ":" + t4;
        return N;
    }

    /**
     * Sends one action to three sinks: the event with label L, a screen view for the current page,
     * and the big-data request; only the event gets L.
     */
    void sendEventName(String C, String L) {
        String N = getActionName();
        sendEventName(C, N, L);
        sendScreenName(C, N);
        sendBigData(C, N);
    }

    void sendEventName(String C, String N, String L) {
        NewsApp.sendEvent(this, C, N, L);
    }

    /**
     * Describes the current page as parameters f to k plus three cookies, with the category in
     * ltn_page and the action path in ltn_area.
     */
    void sendBigData(String C, String N) {
        webbigdata mwebbigdata = new webbigdata();
        final int No = page.getCurrentItem();
        listItem nowitem = pagerAdapter.getDataItem(No);
        nowitem.type.equals("history");
        mwebbigdata.setParam("f", nowitem.content);
        mwebbigdata.setParam("g", String.format("內容頁:%s", nowitem.getTitle()));
        mwebbigdata.setParam("h", "app.ltn.com.tw");
        mwebbigdata.setParam("i", nowitem.type);
        // Only the first two entries of the group array are sent, as j and k.
        String[] GC = nowitem.getGroupNo();
        mwebbigdata.setParam("j", GC[0]);
        mwebbigdata.setParam("k", GC[1]);
        mwebbigdata.setCookie("ltn_device", "AP");
        mwebbigdata.setCookie("ltn_page", C);
        mwebbigdata.setCookie("ltn_area", N);
        mwebbigdata.execute();
    }

    void showMsg(String msg) {
        ToastUtil.showToast(TabContent.this, msg);
    }

    /**
     * Missing t1 to t4 become empty strings, while ChannelName and PageTitle stay null when
     * absent.
     */
    void init() {
        PageStep = getIntent().getIntExtra("PageStep", 0);
        IsGCM = getIntent().getIntExtra("IsGCM", 0);
        SysPath = getIntent().getStringExtra("SysPath");
        t1 = IsNullString(getIntent().getStringExtra("t1"));
        t2 = IsNullString(getIntent().getStringExtra("t2"));
        t3 = IsNullString(getIntent().getStringExtra("t3"));
        t4 = IsNullString(getIntent().getStringExtra("t4"));


        if (SysPath == null) {
            SysPath = "";
        }
        // Defaults to 0, which makes setViewPager treat the first page as the one opened.
        ContentNo = getIntent().getIntExtra("ContentNo", 0);
        ChannelName = getIntent().getStringExtra("ChannelName");
        PageTitle = getIntent().getStringExtra("PageTitle");

        Log.d("fb:tabview", String.format("%s: %s: %s: %s", t1, t2, t3, t4));
    }

    String IsNullString(String n) {
        return n == null ? "" : n;
    }

    void setToolbar() {
        //PageTitle
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarTitleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ToolbarTitleView.setText(PageTitle);

        // The ids of this menu are the ones matched in the menu click listener below.
        toolbar.inflateMenu(R.menu.padcontent);

        //回首頁
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_24dp);
        // Both branches finish this activity; the Home launch applies only to push-opened screens
        // whose SysPath is NOT_OPEN, otherwise the caller gets RESULT_OK.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("fb", "menu,TabContent");
                if (IsGCM == 1 && SysPath.equals("NOT_OPEN")) {
                    Intent intent = new Intent(TabContent.this, Home.class);
                    startActivity(intent);
                } else {
                    setResult(RESULT_OK);
                }

                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                //noinspection SimplifiableIfStatement
                if (id == R.id.newsfontsize) {
                    Log.d("fb", "menu,newsfontsize");
                    showpopFontSize();
                } else if (id == R.id.newscollect) {
                    Log.d("fb", "menu,newscollect");
                    showpopCollect();
                } else if (id == R.id.newsshare) {
                    Log.d("fb", "menu,newsshare");
                    showpopShare();
                } else if (id == R.id.newhome) { //回總表
                    Log.d("fb", "menu,newhome");
                    Intent intent = new Intent("tabcontentclose");
                    intent.setPackage("com.raltaza.news");
                    sendBroadcast(intent);//關閉
                } else {
                    // Returning false leaves ids not handled here to other menu handling; true
                    // marks the item as consumed.
                    return false;
                }
                return true;
            }
        });

    }

    /**
     * The panel starts hidden and unselected; extrapage is only looked up here.
     */
    void setExtraview() {
        extraview = findViewById(R.id.extra_panel_line);
        extraview.setVisibility(View.GONE);
        extraview.setSelected(false);
        extrapage = (VerticalViewPager) extraview.findViewById(R.id.verticalpager);
    }


    boolean mBroadcastRegistered = false;
    @Override
    protected void onStart() {
        super.onStart();
        if (mBroadcastRegistered) return;
        mBroadcastRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("tabcontentclose");
        filter.addAction("tabcontentshare");
        filter.addAction("tabcontentcollect");
        filter.addAction("tabcontentactive");
        // Registered on the first onStart and released only in onDestroy, so broadcasts are also
        // handled while the activity is stopped, and each once.
        registerReceiver(mBroadcast, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push-opened screens leave NowPath as it was.
        if (IsGCM == 0) {
            NewsApp.NowPath = "TABCONTENT";
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onStart.
        unregisterReceiver(mBroadcast);
        super.onDestroy();
    }

    BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            String action = mIntent.getAction();
            switch (action) {

                // The share popup is dismissed before the PageStep check, so a share broadcast
                // closes it in every instance, but only the instance with the matching step
                // shares.
                case "tabcontentshare":
                    if (Sharepop != null) Sharepop.dismiss();
                    // Without an arge extra the share type falls back to copying the link.
                    int sharetype = mIntent.getIntExtra("arge", R.id.tab_share_copy);
                    int PageStepTmp = mIntent.getIntExtra("PageStep", 0);
                    if (PageStep == PageStepTmp) {
                        setShare(sharetype);
                    }
                    break;
                case "tabcontentclose": //關閉
                    finish();
                    break;

                case "tabcontentactive":
                    // Measured before the step check, so the size is cached even when the
                    // broadcast is for another instance.
                    getWindowSize();
                    int step = mIntent.getIntExtra("PageStep", 0);
                    if(PageStep!=step)return;
                    String mainKey = mIntent.getStringExtra("MainKey");
                    int ScrollY = mIntent.getIntExtra("ScrollY", 0);
                    // ScrollY is compared with the screen height in pixels: with a height of 1920,
                    // ScrollY 2000 calls showMachinesThree and ScrollY 1920 does not.
                    if (ScrollY > WindowHeight) {
                        showMachinesThree(mainKey);
                    }
                    Log.d("ContentItemActive", String.format("PageStep=%d, mainKey=%s, ScrollY=%d, WindowHeight=%d", step, mainKey, ScrollY, WindowHeight));
                    break;

            }//switch
        }//onReceive
    };

    /**
     * Backs the pager with the decoded list; each call to getItem builds a new fragment whose
     * arguments hold its own index and item JSON.
     */
    public class TabContentAdapter extends FragmentPagerAdapter {

        Itemlist itemList;

        public TabContentAdapter(FragmentManager fm, Itemlist itemList) {
            super(fm);
            this.itemList = itemList;
        }

        @Override
        public Fragment getItem(int i) {
            listItem nowitem = getDataItem(i);
            Bundle args = new Bundle();
            // The page index i, not the activity's ContentNo field, which may already be -1.
            args.putInt("ContentNo", i);
            args.putString("ContentItem", json.SerializeObject(nowitem));
            // Both extras are read from the intent on each call; this local ChannelName shadows
            // the field but comes from the same extra.
            String CateName = getIntent().getStringExtra("CateName");
            String ChannelName = getIntent().getStringExtra("ChannelName");
            args.putString("CateName", CateName);
            args.putString("ChannelName", ChannelName);
            args.putString("PageTitle", PageTitle);
            args.putInt("PageStep", PageStep);
            args.putInt("IsGCM", IsGCM);
            Fragment fragment = new TabContentView();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count is the array length, so items has to be present in the decoded JSON.
            return itemList.items.length;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return getDataItem(i).getTitle();
        }

        /**
         * No bounds check: callers pass pager positions, which lie in 0 to getCount() - 1.
         */
        public listItem getDataItem(int i) {
            return itemList.items[i];
        }
    }


    /**
     * The most recent share popup, kept so the tabcontentshare handler can dismiss it.
     */
    PopupMenu Sharepop;

    /**
     * All three popups share the same setup and differ only in title, layout manager and adapter;
     * x places the drop-down 200 pixels left of pop.left below the toolbar.
     */
    void showpopFontSize() {
        PopupMenu pop = new PopupMenu(this);
        pop.HideClose();
        pop.setTitle("文字縮放");
        pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setFocusable(true);
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        int x = pop.left - 200;
        pop.setLayoutWidth(200);
        RecyclerView recyclerView = (RecyclerView) pop.getLayoutId(R.id.recyclerView);
        recyclerView.setPadding(10, 10, 10, 45);
        pop.showAsDropDown(toolbar, x, 0);
        // The adapter is attached after the popup is shown, so the list fills in once the popup is
        // up.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new FontSizeAdapter(this));
    }

    TabCollectAdapter mTabCollectAdapter;

    void showpopCollect() {
        PopupMenu pop = new PopupMenu(this);
        pop.HideClose();
        pop.setTitle("收藏文章");
        pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setFocusable(true);
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        int x = pop.left - 200;
        pop.setLayoutWidth(200);
        RecyclerView recyclerView = (RecyclerView) pop.getLayoutId(R.id.recyclerView);
        recyclerView.setPadding(10, 10, 10, 45);
        pop.showAsDropDown(toolbar, x, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The collect adapter gets the item on the current page, so what it acts on is the page
        // showing when the popup opened.
        mTabCollectAdapter = new TabCollectAdapter(this);
        mTabCollectAdapter.setItemViewType(1);
        mTabCollectAdapter.setItems(true);
        final int No = page.getCurrentItem();
        listItem nowitem = pagerAdapter.getDataItem(No);
        mTabCollectAdapter.setListItem(nowitem);
        recyclerView.setAdapter(mTabCollectAdapter);
    }


    /**
     * Two-column grid of share targets; the PageStep given to the adapter is the value the
     * tabcontentshare handler compares with this activity's own.
     */
    void showpopShare() {
        PopupMenu pop = new PopupMenu(this);
        pop.HideClose();
        pop.setTitle("分享文章");
        pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setFocusable(true);
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        int x = pop.left - 200;
        pop.setLayoutWidth(200);
        RecyclerView recyclerView = (RecyclerView) pop.getLayoutId(R.id.recyclerView);
        recyclerView.setPadding(10, 10, 10, 45);
        pop.showAsDropDown(toolbar, x, 0);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        final ShareAdapter mShareAdapter = new ShareAdapter(this);
        mShareAdapter.setPageStep(PageStep);
        recyclerView.setAdapter(mShareAdapter);
        Sharepop=pop;
    }

    /**
     * Maps the top variants to their base ids, e.g. tab_share_line_top becomes tab_share_line;
     * other ids pass through unchanged.
     */
    void setShare(int type){
        if (type == R.id.tab_share_fb_top) {
            type=R.id.tab_share_fb;
        } else if (type == R.id.tab_share_line_top) {
            type=R.id.tab_share_line;
        }
        sendShare(type);
    }

    /**
     * Each branch builds a web fallback URL, logs the share event and hands off to the
     * package-based sendShare; an id matching no branch does nothing.
     */
    void sendShare(int type) {
        final int currentItem = page.getCurrentItem();
        listItem nowitem = pagerAdapter.getDataItem(currentItem);
        if (type == R.id.tab_share_copy) {

            android.content.ClipboardManager cmb = (android.content.ClipboardManager)
                    this.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard gets the tracked link unencoded, since it is pasted as text and not
            // nested in another URL.
            cmb.setPrimaryClip(ClipData.newPlainText(null,getSharedURL("COPY", nowitem.fbshared,false)));
            sendEventName("內容頁:分享", "連結複製", nowitem.getTitle());
            showMsg("已存入剪貼簿內");

        } else
        if (type == R.id.tab_share_fb) {
            // The tracked link is percent-encoded by getSharedURL so that its own query string is
            // not read as part of the outer share URL's query.
            String url = Uri.parse("https://www.facebook.com/share.php?u="+getSharedURL("FACEBOOK",nowitem.fbshared))
                    .toString();
            sendEventName("內容頁:分享", "FACEBOOK分享", nowitem.getTitle());
            sendShare("com.facebook.katana", nowitem, url);

        } else
        if (type == R.id.tab_share_line) {
            String url = Uri.parse("https://line.naver.jp/R/msg/text/?" + getSharedURL("LINE",nowitem.fbshared))
                    .toString();
            sendEventName("內容頁:分享", "LINE分享", nowitem.getTitle());
            sendShare("jp.naver.line.android", nowitem, url);
        } else
        if (type == R.id.tab_share_gplus) {
            String url = Uri.parse("https://plus.google.com/share?url=" + getSharedURL("GPLUS",nowitem.fbshared))
                    .toString();
            sendEventName("內容頁:分享", "GOOGLE PLUS分享", nowitem.getTitle());
            sendShare("com.google.android.apps.plus", nowitem, url);
        } else
        if (type == R.id.tab_share_pluirk) {
            String url = Uri.parse("https://www.plurk.com/").buildUpon()
                    .appendQueryParameter("qualifier", "shares")
                    .appendQueryParameter("status", nowitem.getTitle() + " " + nowitem.fbshared)
                    .build()
                    .toString();

            url = Uri.parse("https://www.plurk.com/Users/showLogin").buildUpon()
                    .appendQueryParameter("qualifier", "shares")
                    .appendQueryParameter("login_return_url", "/?status=" + nowitem.getTitle() + " " + getSharedURL("PLURK",nowitem.fbshared))
                    .build()
                    .toString();
            sendEventName("內容頁:分享", "PLURK分享", nowitem.getTitle());
            sendShare("com.plurk.android", nowitem, url);

        } else
        if (type == R.id.tab_share_twitter) {
            String url = Uri.parse("http://twitter.com/home/").buildUpon()
                    .appendQueryParameter("status", nowitem.getTitle() + " " + getSharedURL("TWITTER",nowitem.fbshared))
                    .build()
                    .toString();

            url = Uri.parse("https://twitter.com/login").buildUpon()
                    .appendQueryParameter("redirect_after_login", "/home/?status=" + nowitem.getTitle() + " " + getSharedURL("TWITTER",nowitem.fbshared))
                    .build()
                    .toString();
            sendEventName("內容頁:分享", "TWITTER分享", nowitem.getTitle());
            sendShare("com.twitter.android", nowitem, url);

        }
    }//end sendShare

    /**
     * Defaults to encoding, for links placed inside another URL's query.
     */
    String getSharedURL(String Type, String url) {
        return getSharedURL(Type,url,true);
    }
    /**
     * Appends the utm_source, utm_medium and utm_campaign parameters to any existing query:
     * "a?id=1" with Type LINE becomes "a?id=1&utm_source=LINE&utm_medium=APP&utm_campaign=SHARE",
     * and with encoding its "?", "&" and "=" turn into percent escapes.
     */
    String getSharedURL(String Type, String url, boolean isEncodeURL) {
        String stringURI = Uri.parse(url).buildUpon()
                .appendQueryParameter("utm_source", Type)
                .appendQueryParameter("utm_medium", "APP")
                .appendQueryParameter("utm_campaign", "SHARE")
                .build()
                .toString();
        Log.d("fb:note:share", stringURI);
        return (isEncodeURL) ? Uri.encode(stringURI) : stringURI;
    }

    /**
     * Sends plain text straight to the named app; any exception in the lookup or the launch takes
     * the catch path, which opens webviewURL in the in-app web view or shows a toast when it is
     * empty.
     */
    void sendShare(String pmName, listItem NowItem, String webviewURL) {
        try {
            PackageManager pm = getPackageManager();
            //FACEBOOK=com.facebook.katana
            //LINE=jp.naver.line.android
            //TWITTER=com.twitter.android
            //GOOGLE PLUS=com.google.android.apps.plus
            //PLURK=com.plurk.android
            // getPackageInfo throws for a package that is not installed, which lands in the catch
            // below; an installed app without a recorded installer still opens.
            String info = pm.getPackageInfo(pmName, 0).packageName;
            Log.d("fb", info);
            if (info == null) {
                //手機並無安裝此應用程式
                if(webviewURL.equals(""))
                    showMsg("尚未安裝");
                else
                    showWebView(webviewURL);
            } else {
                //手機安裝此應用程式
                showMsg("開啟應用程式");
                // The subject is the title and the text is the title, a blank line and the
                // unencoded tracked link.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, NowItem.getTitle());
                switch (pmName) {
                    case "com.facebook.katana":
                        share.putExtra(Intent.EXTRA_TEXT, NowItem.getTitle() + "\n\n" + getSharedURL("FACEBOOK",NowItem.fbshared,false));
                        break;
                    case "com.google.android.apps.plus":
                        share.putExtra(Intent.EXTRA_TEXT, NowItem.getTitle() + "\n\n" + getSharedURL("GPLUS",NowItem.fbshared,false));
                        break;
                    case "com.plurk.android":
                        share.putExtra(Intent.EXTRA_TEXT, NowItem.getTitle() + "\n\n" + getSharedURL("PLURK",NowItem.fbshared,false));
                        break;
                    case "com.twitter.android":
                        share.putExtra(Intent.EXTRA_TEXT, NowItem.getTitle() + "\n\n" + getSharedURL("TWITTER",NowItem.fbshared,false));
                        break;
                    case "jp.naver.line.android":
                        share.putExtra(Intent.EXTRA_TEXT, NowItem.getTitle() + "\n\n" + getSharedURL("LINE",NowItem.fbshared,false));
                        break;
                    // A package outside the five cases gets the raw link without tracking
                    // parameters.
                    default:
                        share.putExtra(Intent.EXTRA_TEXT, NowItem.getTitle() + "\n\n" + NowItem.fbshared);
                }//end switch
                // Setting the package skips the app chooser and sends the intent straight to that
                // app.
                share.setPackage(pmName);
                startActivity(share);
            }//end else
        } catch (Exception err) {
            if (webviewURL.equals(""))
                showMsg("尚未安裝");
            else showWebView(webviewURL);
        }
    }//end sendshare

    /**
     * Opens TabWebView with the ChannelName field and the URL; parsing and calling toString return
     * the same text.
     */
    void showWebView(String targetURL) {
        Log.d("fb", targetURL);
        Intent mintent = new Intent(TabContent.this, TabWebView.class);
        mintent.putExtra("ChannelName", ChannelName);
        String url = Uri.parse(targetURL).toString();
        Log.d("fb", url);
        mintent.putExtra("targetURL", url);
        startActivity(mintent);
    }

    void sendScreenName(String title) {
    }
}//end class
