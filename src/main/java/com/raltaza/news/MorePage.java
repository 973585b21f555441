/*
 * Shows one page of news items from the url inside the JSON passed as the "CateItem" extra, with
 * pull-to-refresh, a bottom banner ad and a full-page ad object. onCreate reads the page title and
 * the t1–t3 labels from the intent, parses CateItem into a listItem and posts a first request
 * through webget.execute. The same listener handles that first request and each swipe refresh.
 * listener.onFinish stops the spinner, parses the text as a pageItem, calls callADS with the page
 * type and shows the first box's items in a ListItemAdapter. Taps open the Intent the adapter
 * builds for that row, passing the labels on with "MORE" as t4.
 */
package com.raltaza.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.raltaza.data.Itemlist;
import com.raltaza.data.ListItemAdapter;
import com.raltaza.data.cateItem;
import com.raltaza.data.dfpShowItem;
import com.raltaza.data.listItem;
import com.raltaza.data.pageItem;
import com.raltaza.tools.AdSizeCollection;
import com.raltaza.tools.ContentAdListener;
import com.raltaza.tools.DFPFullPage;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;

public class MorePage extends BaseActivity {
    private Toolbar mToolbar;
    View rootView;
    ListView listView;
    TextView ToolbarTitleView;
    ActionBar bar;
    /**
     * All four come from intent extras; PageTitle is shown in the toolbar and passed on to opened
     * items.
     */
    String ChannelName, CateName,CateTitle,PageTitle;
    cateItem NowCateItem;
    /**
     * Read from the "CateItemNo" extra, defaulting to 0.
     */
    int CateItemNo;
    /**
     * t1 to t3 are labels from the intent; they go to the click and view reports and are forwarded
     * to each opened item.
     */
    String ContentList,t1,t2,t3;
    /**
     * Null until a page with at least one box is parsed; onActivityResult checks it before use.
     */
    ListItemAdapter da;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morepage);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarTitleView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        ChannelName=getIntent().getStringExtra("ChannelName");
        CateName=getIntent().getStringExtra("CateName");
        CateTitle=getIntent().getStringExtra("CateTitle");
        PageTitle=getIntent().getStringExtra("PageTitle");
        t1=getIntent().getStringExtra("t1");
        t2=getIntent().getStringExtra("t2");
        t3=getIntent().getStringExtra("t3");
        ToolbarTitleView.setText(PageTitle);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_drawer);

        bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setTitle("");
        try {
            String config=getIntent().getStringExtra("CateItem");
            CateItemNo=getIntent().getIntExtra("CateItemNo",0);
            listItem it = json.DeserializeObject(config, listItem.class);
            NowCateItem = new cateItem();
            // Only the content field of the parsed listItem is used, as the url of the page to
            // load.
            NowCateItem.url=it.content;
            NowCateItem.title=ChannelName;
            NowCateItem.alias=ChannelName;
            NowCateItem.type="list";
            NowCateItem.theme="";
            listView = (ListView) findViewById(R.id.listView);
            listView.setOnItemClickListener(itemClick);
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                    android.R.color.holo_green_light, android.R.color.holo_orange_light);
            mSwipeRefreshLayout
                    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // A pull reloads the same url into the same listener, which turns the
                            // spinner off.
                            webget.execute(NowCateItem.url, listener);
                        }
                    });
            // The first load is posted to the view's queue, so it runs after onCreate returns, and
            // the spinner shows while the request is out.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    webget.execute(NowCateItem.url, listener);
                }
            });

        } catch (Exception e) {
            // Setup failures are only logged; the full-page ad below is still created because it
            // sits outside the try.
            Log.d("fb", "MorePage:" + e.getMessage());
        }
        showFullPageAdView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Reports RESULT_OK to the caller before closing; the call still falls through to
            // super.
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    weblistener listener = new weblistener() {
        public void onFinish(String con) {
            // The spinner is stopped before any check, so an error or empty response still ends
            // the refresh.
            mSwipeRefreshLayout.setRefreshing(false);
            Log.d("fb", "清單morepage：" + con);
            if (!con.startsWith("ERR") && !"".equals(con)) {
            ContentList = con;
            try {
                pageItem cs = json.DeserializeObject(con, pageItem.class);
                // Runs for every parsed response, refreshes included, and before the box check, so
                // each one rebuilds the banner.
                callADS(cs.type);
                // Only the first box is shown. A page with no boxes keeps the previous adapter.
                if (cs.boxs.length >= 1) {
                    da = new ListItemAdapter(MorePage.this, new Itemlist(cs.boxs[0].items),"1");
                    da.setActivity(MorePage.this);
                    // Five labels in this order: page title, t1, t2, t3 and "MORE".
                    String[] titles={PageTitle,t1,t2,t3,"MORE"};
                    da.setTitles(titles);
                    listView.setAdapter(da);
                }
            } catch (Exception ex) {
                // Parse failures are only logged, and the list is left as it was.
                Log.d("fb", "json 解析失敗");
            }
        }
    }

    };


    ListView.OnItemClickListener itemClick = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)//點新聞
        {
            ListItemAdapter la = ((ListItemAdapter) parent.getAdapter());
            Intent it = la.getIntent(position);
            // The click is reported before the null check, so a tap on a row with no Intent is
            // still counted.
            NewsApp.send_click(getContext(),t2,"次類別",t3,"點擊");
            if (it == null) return;
            // NowCateItem.title holds ChannelName, set in onCreate.
            it.putExtra("CateName", NowCateItem.title);
            it.putExtra("ChannelName", ChannelName);
            it.putExtra("PageTitle", PageTitle);
            it.putExtra("t1",t1);
            it.putExtra("t2",t2);
            it.putExtra("t3",t3);
            it.putExtra("t4", "MORE");
            // Request code 1; on return, onActivityResult rebinds the rows.
            startActivityForResult(it, 1);
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On any result the adapter is asked to rebind its rows; exceptions from that are
        // swallowed.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if(da!=null)
            da.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }

    /**
     * Bottom banner: replaced by each callADS and destroyed in onDestroy.
     */
    AdManagerAdView mAdView;
    /**
     * Full-page ad made in onCreate; pause, resume and destroy are forwarded to it from the
     * matching lifecycle methods.
     */
    DFPFullPage mDialog;

    /**
     * Records y1 on touch down and returns false, so the touched view still gets its normal
     * handling.
     */
    View.OnTouchListener mOnTouchListener =new View.OnTouchListener(){
        float y1;
        public boolean onTouch(View v, MotionEvent ev) {
            switch(ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    y1=ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    ev.getY();
                    break;
            }
            return false;
        }
    };

    @Override
    public void onPause() {
        if (mDialog != null) mDialog.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDialog != null) mDialog.resume();
        // The labels are joined with colons: t1 "News", t2 "Sports" and t3 "Local" give
        // "News:Sports:Local", and a missing label appears as "null".
        NewsApp.send_view_list(this, String.format("%s:%s:%s", t1,t2,t3));
        // NowCateItem stays null when onCreate could not read the CateItem extra.
        if (NowCateItem != null)
            NewsApp.sendBigData(NowCateItem.url,String.format("%s:%s:%s", t1,t2,t3));
    }

    @Override
    public void onDestroy() {
        // Both ad objects are released before the activity is torn down.
        if (mDialog != null) mDialog.destroy();
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

    LinearLayout mAdViewLayout_new;
    ImageView iv_clear;
    RelativeLayout ad_r33;
    /**
     * True after the banner callback reports success; false on failure or when the slot is
     * switched off.
     */
    boolean AdViewShow = false;
    @SuppressLint({"ClickableViewAccessibility"})
    private void showFullPageAdView() {
        // Built with this activity and two fixed keys; only the lifecycle calls above use it
        // afterwards.
        mDialog = new DFPFullPage(this, "sub","H1");
    }
    @SuppressLint({"ClickableViewAccessibility", "StaticFieldLeak"})
    void callADS(String typeid){
        // Slot settings for "I1-bottom" under "sub"; the banner is built only when its onoff
        // equals 1.
        dfpShowItem dfp = new dfpShowItem(R.id.ad_view,"I1-bottom", "sub");
        if(dfp.item.onoff==1) {

            RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            mAdViewLayout_new = findViewById(R.id.ad_rl);
            mAdViewLayout_new.setVisibility(View.VISIBLE);
            mAdViewLayout_new.setLayoutParams(LayoutParams);
            mAdViewLayout_new.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams LayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            ad_r33 = findViewById(R.id.ad_r33);
            ad_r33.setLayoutParams(LayoutParams2);
            ad_r33.setVisibility(View.VISIBLE);
            ad_r33.setGravity(Gravity.CENTER);
            // Transparent until a banner arrives; onDialogYes then swaps in nav_bg.
            ad_r33.setBackgroundColor(Color.parseColor("#00000000"));

            iv_clear = findViewById(R.id.iv_clear);
            // The close button hides the whole ad row, not just the banner.
            iv_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ad_r33.setVisibility(View.GONE);
                }
            });
            // The close button starts hidden.
            iv_clear.setVisibility(View.GONE);
            // The banner of an earlier load is replaced, so it is destroyed first.
            if (mAdView != null) mAdView.destroy();
            mAdView = new AdManagerAdView(this);
            mAdView.setFocusable(false);
            mAdView.setAdUnitId(dfp.item.unit_id);
            mAdView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            Log.e("asdasd", "" + dfp.item.unit_id);

            // Offered sizes, in order: an anchored size from the window width, the sizes
            // configured for the slot, then FLUID.
            AdSizeCollection addsize = new AdSizeCollection();
            addsize.add(NewsApp.getWindowWidthSizeAnchored(getActivity()));
            addsize.addItems(dfp.item.adsize);
            addsize.add(AdSize.FLUID);
            mAdView.setAdSizes(addsize.toArray());

            // ContentAdListener receives the container and the banner, and reports back through
            // onDialogYes or onDialogNo.
            mAdView.setAdListener(new ContentAdListener(mAdViewLayout_new, mAdView, new ContentAdListener.CallBackListener() {
                @Override
                public void onDialogYes() {
                    AdViewShow = true;
                    // About 100 ms after success the row gets its background, and about 2000 ms
                    // later a banner at least 250 tall keeps the close button hidden.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Log.e("asdasd", "onAdLoaded: " + mAdView.getWidth());
                            Log.e("asdasd", "onAdLoaded: " + mAdView.getHeight());
                            ad_r33.setBackgroundResource(R.drawable.nav_bg);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    int AdHeight = mAdView.getHeight();
                                    if (AdHeight < 250) {
                                    } else {
                                        iv_clear.setVisibility(View.GONE);
                                    }
                                }
                            }, 2000);
                        }
                    }, 100);
                }

                @Override
                public void onDialogNo() {
                    AdViewShow = false;
                    // On failure the whole ad row is hidden.
                    ad_r33.setVisibility(View.GONE);
                }
            }));


            // Clearing first leaves only the current banner in the container.
            mAdViewLayout_new.removeAllViews();
            mAdViewLayout_new.addView(mAdView);
            // The page type goes out as custom targeting "APPI1", so the served ad can depend on
            // it.
            AdManagerAdRequest request = new AdManagerAdRequest.Builder()
                    .addCustomTargeting("APPI1", typeid)
                    .build();
            mAdView.loadAd(request);

        }else{
            // With the slot off, no banner is built, and the ad row's visibility is not changed
            // here.
            Log.d("asd","callADS: false");
            AdViewShow=false;
        }
    }
}
