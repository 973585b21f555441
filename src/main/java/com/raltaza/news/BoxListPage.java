/*
 * Shows one news category as a pull-to-refresh list of boxed items. It loads lazily: the first
 * fetch waits until the page is both visible and has its view inflated, or until a preload
 * broadcast arrives. The load path runs from LazyLoad to RealLazyLoad, which runs only once and
 * calls CreateView to read the arguments and wire up the views. LoadData then starts a webget
 * fetch, and the listener turns the response into a BoxListItemAdapter. onResume fetches again
 * when CheckTime reports stale data and registers broadcast receivers, which onPause unregisters.
 * Item clicks open detail screens with category extras, and touch and scroll gestures toggle the
 * host activity's toolbar and ads.
 */
package com.raltaza.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import com.raltaza.data.listItem;
import com.raltaza.data.pageItem;
import tools.GlobalVar;
import com.raltaza.tan.tools.Speech;
import com.raltaza.tools.CheckTime;
import com.raltaza.tools.ChromeCustomTabsHelper;
import com.raltaza.tools.NestedListView;
import com.raltaza.tools.StringDateRangCompare;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;

import org.json.JSONArray;
import org.json.JSONObject;

import tools.SP;

public class BoxListPage extends Fragment {

 
    /**
     * Read from the "typeid" argument in CreateView, then passed into the adapter options and into
     * every click intent.
     */
    String  typeid;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set once the layout is inflated; RealLazyLoad does nothing until this is true.
     */
    private boolean isViewCreated = false;
    /**
     * Holds the latest setUserVisibleHint value, which LazyLoad checks before loading.
     */
    private boolean isUIVisible = false;
    /**
     * Set just before CreateView and the first fetch, so these run at most once per instance. It
     * also gates onResume reloads and mBroadcast handling.
     */
    private boolean isLoaded = false;
    /**
     * Takes no parameters; every input comes from the arguments Bundle, read in CreateView and
     * show_log.
     */
    public  BoxListPage(){
    }

    JSONArray Speech_ja =new JSONArray();
    /**
     * Replaced whenever a response with at least one box arrives and null until then, so each use
     * checks it first.
     */
    BoxListItemAdapter da;
    ChannelBase mActivity ;
    ActionBar mBar;
    View rootView;
    NestedListView listView;
    cateItem NowCateItem;
    /**
     * Created in CreateView. It is called with true after each parsed response and with false in
     * ReLoadData, where its result decides whether to fetch again.
     */
    CheckTime mCheckTime;
    Speech Speech;

    /**
     * Raw body of the last response that was neither empty nor began with "ERR".
     */
    String ContentList;
    /**
     * Shared callback for the initial fetch, swipe refresh and the ReloadPage broadcast.
     */
    weblistener listener = new weblistener(){
        @Override
        public void onFinish(String s) {
            // Stops the spinner before any early return, so an error or empty body never leaves it
            // spinning.
            mSwipeRefreshLayout.setRefreshing(false);

            Log.d("fb" ,"標題："+NowCateItem.title);
            Log.d("asdpi" ,"網址："+NowCateItem.url);
            Log.e("asd",NowCateItem.title);
            Log.e("asd",NowCateItem.url);

            Log.d("fb" ,"清單："+s);
            // Bodies starting with "ERR", and empty bodies, leave the current list and adapter
            // untouched.
            if(s.startsWith("ERR"))
                return;
            if("".equals(s))
                return;

            ContentList=s;

            try {
                JSONObject mJSONObject = new JSONObject(s);
            }catch (Exception e){
                try {
                    e.printStackTrace();
                    Log.d("fb" ,"ERROR："+e.getMessage());
                }catch (Exception e2) {
                    e2.printStackTrace();
                    Log.d("fb" ,"ERROR："+e2.getMessage());
                    return;
                }
            }
            try{
                // Uses the alias when it is non-empty and the title otherwise: title "A" with
                // alias "" gives "A", and with alias "B" gives "B".
                String Alias = NowCateItem.title;
                if(!NowCateItem.alias.equals(""))
                    Alias = NowCateItem.alias;

                // Any exception thrown from here down is caught and logged by the outer handler.
                final pageItem P = json.DeserializeObject(s,pageItem.class);
                // A page with zero boxes keeps the previous adapter on screen.
                if( P.boxs.length >= 1 ) {
                    // The adapter receives these options in this order: alias, channel name,
                    // category title, typeid.
                    String[] opt = {Alias, ChannelName, NowCateItem.title, typeid};
                    // The subclass hooks the adapter's speech start and stop so the host ViewNews
                    // refreshes its menu. Stop also halts this fragment's Speech when one is set.
                    da = new BoxListItemAdapter(rootView.getContext(), P,opt) {
                        @Override
                        protected void start_Speech(String main_key) {
                            super.start_Speech(main_key);
                            ((ViewNews)BoxListPage.this.getActivity()).reflash_menu(true,true);
                        }

                        @Override
                        protected void stop_Speech() {
                            super.stop_Speech();
                            if(BoxListPage.this.Speech!=null)
                                BoxListPage.this.Speech.stop();
                            ((ViewNews)BoxListPage.this.getActivity()).reflash_menu(true,false);
                        }
                    };

                    da.setClickTitle(NowCateItem.title);
                    da.setActivity(mActivity);
                    listView.setAdapter(da);
                }



                // Runs after every parsed response, whether or not the adapter was replaced.
                mCheckTime.DataOverTime(true);

                Log.d("openUrl",String.format("typeid=%s",NowCateItem.typeid));
                // Only "realtime" categories try to open the background web page.
                if (NowCateItem.typeid.equals("realtime")) {
                    openWebPage();
                }





            }catch (Exception e){
                e.printStackTrace();
                Log.d("fb" ,"ERROR："+e.getMessage());
            }
        }
    };
    String  ChannelName ;
    int CateItemNo;



    /**
     * Waits 500 ms on a Handler bound to the calling thread's looper, then runs openWebPageA.
     */
    void openWebPage(){
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openWebPageA();
            }
        }, 500);
    }
    /**
     * Opens the "backgroud_web" config URL in a Chrome Custom Tab. It returns early if the
     * open-web-page setting is already on or StringDateRangCompare rejects the current time. Any
     * exception is logged and swallowed.
     */
    void openWebPageA(){
        try {



            if(NewsApp.setting().getOpenWebPage()){
                Log.d("openUrl", "pass");
                return;
            }
            if (!StringDateRangCompare.check_open_webview()) {
                Log.d("openUrl", "overtime");
                return;
            }
            // The flag is set before the URL is read, so an empty URL still uses up the one-time
            // open.
            NewsApp.setting().setOpenWebPage(1);
            String uri = NewsApp.getConfig("backgroud_web");
            if(uri.isEmpty()){
                Log.d("openUrl", "uri empty");
                return;
            }


            ChromeCustomTabsHelper.openUrlWithChromeCustomTabs(getActivity(), uri);

            Log.d("openUrl", "open");
        }catch (Exception e){
            Log.d("openUrl",e.toString());
        }

    }
    /**
     * Returning from a detail screen (request code 1, sent by itemClick) redraws the rows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(da!=null) {
            da.notifyDataSetChanged();
        }
    }
    /**
     * Visibility drives the lazy load and tells the host ViewNews whether this page has speech
     * content.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isUIVisible = true;
            show_log("setUserVisibleHint: true");
            LazyLoad();
        }else{
            isUIVisible = false;
            show_log("setUserVisibleHint: false");
        }

        // While detached, retries the page_change report once after 1000 ms and drops it if still
        // detached.
        if(getActivity()==null){
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity()==null)return;
                    Log.d("asd","run:postDelayed~~~~~");
                    if(Speech_ja==null)return;
                    // A non-empty Speech_ja reports true to page_change, otherwise false; both
                    // pass the current Speech.
                    if (Speech_ja.length() != 0) {
                        ((ViewNews)getActivity()).page_change(true,Speech);
                    }else{
                        ((ViewNews)getActivity()).page_change(false,Speech);
                    }
                }
            }, 1000);

        }else {
            if(Speech_ja==null)return;
            if (Speech_ja.length() != 0) {
                ((ViewNews)getActivity()).page_change(true,Speech);
            }else{
                ((ViewNews)getActivity()).page_change(false,Speech);
            }
        }
    }

    /**
     * Passes an empty key to update_ui and does nothing until an adapter exists.
     */
    public void stop_Speech(){
        if(da!=null)
            da.update_ui("");
    }

    @Override
    public void onResume() {
        super.onResume();


        // Reloads only after the first lazy load has run, so an unseen page does not fetch on
        // resume.
        if(isLoaded){
            show_log("onResume: true");
            ReLoadData();
        }else{
            show_log("onResume: false");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("FontSizeAdj");
        filter.addAction("ReloadPage");
        filter.addAction("ScrollToTop");
        // The three actions go to mBroadcast and CallPreLoad goes to PreLoadBroadcast. Both are
        // unregistered in onPause, keeping registration balanced.
        getContext().registerReceiver(mBroadcast, filter);
        getContext().registerReceiver(PreLoadBroadcast,new IntentFilter(ViewNews.CallPreLoad));
    }
    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(mBroadcast);
        getContext().unregisterReceiver(PreLoadBroadcast);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates once and caches the view. Later calls return the same view without calling
        // LazyLoad again.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.catepage, container, false);
            show_log("onCreateView");
            isViewCreated = true;

            LazyLoad();
            return rootView;
        }
        return rootView;
    }
    /**
     * Deserializes the "CateItem" argument on every call to log its title, so the arguments must
     * hold it.
     */
    void show_log(String msg){
        Bundle bundle = getArguments();
        String  cateitem_json = bundle.getString("CateItem");
        Log.d("fragment_show",
                String.format("ChannelName=%s CateItemNo=%s typeid=%s cateitem.title=%s msg=%s",
                        bundle.getString("ChannelName"),
                        bundle.getInt("CateItemNo", 0),
                        bundle.getString("typeid"),
                        json.DeserializeObject(cateitem_json,cateItem.class).title,
                        msg));
    }
    /**
     * Checks only visibility. RealLazyLoad checks view creation and prior loading, and
     * PreLoadBroadcast calls it directly so an off-screen page can load early.
     */
    void LazyLoad(){
        if(!isUIVisible){
            show_log("LazyLoad: UIVisible=false");
            return;
        }

        RealLazyLoad();

    }
    void RealLazyLoad(){
        show_log("LazyLoad");
        if(!isViewCreated){
            show_log("LazyLoad: not ViewCreated=false");
            return;
        }
        if(isLoaded){
            show_log("LazyLoad: IsLoadData=true");
            return;
        }else{
            // Set before the setup steps, so any repeated call returns above.
            isLoaded = true;
        }
        show_log("LazyLoad: CreateView");
        CreateView();
        show_log("LazyLoad: LoadData");
        LoadData();
    }


    /**
     * Posting to the swipe layout runs the fetch on its UI thread, and the run is skipped if the
     * fragment is detached by then.
     */
    void LoadData(){
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if(getActivity()==null)return;
                mSwipeRefreshLayout.setRefreshing(true);
                Log.d("asd", "onRefresh:~~~~~~~~~~~~~~` " + NowCateItem.url);
                // For URLs containing "type=index", the stored group string is joined straight
                // onto the end; other URLs are fetched unchanged.
                webget.execute(NowCateItem.url.indexOf("type=index") != -1 ?
                                NowCateItem.url + new SP(getActivity()).getGroup() : NowCateItem.url,
                        listener);
            }
        });



    }
    /**
     * Fetches only when no refresh is running and CheckTime reports over time, telling the host
     * setExtrapage first. Otherwise it just redraws the existing rows.
     */
    void ReLoadData(){
        if(!isLoaded)return;
        if ((!mSwipeRefreshLayout.isRefreshing())&&(mCheckTime.DataOverTime(false))) {
            ((ViewNews)getActivity()).setExtrapage();
            LoadData();
        } else {
            if (da != null) {
               da.notifyDataSetChanged();
                Log.d("IPOS","OK");
            }else{
                Log.d("IPOS","NG");
            }
        }
    }

    String click_title="";
    /**
     * Must run before LoadData, because it sets mSwipeRefreshLayout, NowCateItem and mCheckTime,
     * which the fetch and the listener use.
     */
    void CreateView(){

        GlobalVar.getViewDP(getActivity());
        mActivity = (ChannelBase) getActivity();

        mBar = mActivity.getSupportActionBar();
        mCheckTime = new CheckTime();
        Bundle bundle = getArguments();
        click_title = bundle.getString("click_title");
        String  cateitem_json = bundle.getString("CateItem");
        ChannelName = bundle.getString("ChannelName");
        CateItemNo = bundle.getInt("CateItemNo", 0);
        typeid = bundle.getString("typeid");
        Log.d("fragment_show",String.format("onCreateView: %s %s %s",ChannelName,CateItemNo,typeid));
        NowCateItem =  json.DeserializeObject(cateitem_json, cateItem.class);



        listView =  rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClick);
        listView.setOnTouchListener(mOnTouchListener);
        listView.setOnScrollListener(mOnScrollListener);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        // Pull-to-refresh always fetches, without consulting CheckTime.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadData();
            }
        });




    }





    /**
     * Maps the flat position to box and item indices, then asks the adapter for an intent; a null
     * intent means nothing opens. It sends a click event, adds category extras and starts the
     * intent with request code 1. Any exception is swallowed silently.
     */
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
            try {
                if(da!=null){
                    boxlistitem boxItem = da.getItem(position);
                    String box_title =  da.P.boxs[boxItem.boxIndex].title;
                    listItem entry = da.P.boxs[boxItem.boxIndex].items[boxItem.itemIndex];
                    Intent intent = da.getIntent(position,entry.main_key);
                    if(intent == null)return;
                    String Alias =  NowCateItem.title;
                    if(!NowCateItem.alias.equals(""))
                        Alias = NowCateItem.alias;
                    NewsApp.send_click(getContext(),NowCateItem.title,"首頁", box_title, "點擊");

                    intent.putExtra("click_title",click_title);
                    intent.putExtra("CateTitle", NowCateItem.title);
                    intent.putExtra("CateName", Alias);
                    intent.putExtra("ChannelName", ChannelName);
                    intent.putExtra("t1",ChannelName);
                    intent.putExtra("t2",NowCateItem.title);
                    intent.putExtra("PageTitle",Alias);

                    intent.putExtra("typeid",typeid);


                    startActivityForResult(intent, 1);

                }
            }catch (Exception e){

            }
        }
    };




    /**
     * Written by onScroll and read by the touch listener when a swipe ends.
     */
    boolean ListViewOnBottom = false;
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Near the bottom means the last visible row is within two of the total. For example,
            // first 10 plus 8 visible is 18, and 18 >= 20-2, so it counts.
            if(firstVisibleItem+visibleItemCount>=totalItemCount-2){
                mActivity.showAds(false);
                ListViewOnBottom = true;
            }else{
                ListViewOnBottom = false;
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }
    };

    // Swipe direction toggles the toolbar; near the bottom the ads are shown instead
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {


        // Y position of the last ACTION_DOWN, kept per listener instance.
        float y1;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    y1 = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float y2 = motionEvent.getY();
                    // A downward drag (y grows) hides the toolbar. An upward drag shows ads at the
                    // bottom and the toolbar elsewhere, and zero movement does nothing. Returning
                    // false lets the list still scroll and click.
                    if (y2 - y1 > 0) {
                        mActivity.hideToolbar();
                    } else if (y2 - y1 < 0) {
                        if(ListViewOnBottom){
                            mActivity.showAds(false);
                        }else {
                            mActivity.showToolbar();
                        }
                    }
                    break;
            }
            return false;
        }
    };

    String test_url = "http://iservice.example/adtest/estate_youtube_test.json";
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores every action until the first load has run.
            if(!isLoaded)return;
            String name = intent.getAction();
            switch (name) {
                case "FontSizeAdj":
                    if(da!=null){
                        da.notifyDataSetChanged();
                    }

                    break;
                case "ScrollToTop":
                    // Only the page whose CateItemNo matches scrolls; a missing extra defaults to
                    // 0.
                    int CateItemNo = intent.getIntExtra("CateItemNo", 0);
                    if (BoxListPage.this.CateItemNo == CateItemNo)
                        listView.smoothScrollToPosition(0);
                    break;

                case "ReloadPage":
                    // A missing extra defaults to -1 and matches no page. This path fetches
                    // without showing the spinner and without a CheckTime check.
                    int NowCateItemNo = intent.getIntExtra("NowCateItemNo", -1);
                    if (BoxListPage.this.CateItemNo == NowCateItemNo) {


                        Log.d("asd", "onRefresh:~~~~~~~~~~~~~~` " + NowCateItem.url);
                        webget.execute(NowCateItem.url.indexOf("type=index") != -1 ? NowCateItem.url + new SP(getActivity()).getGroup() : NowCateItem.url,
                                listener);

                    }
                    break;
            }
        }
    };


    private BroadcastReceiver PreLoadBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, which matches page 0.
            int cateItemNoExtra = intent.getIntExtra("CateItemNo", 0);
            show_log(String.format("onReceive:%s", cateItemNoExtra));
            // Reads the arguments directly, because the CateItemNo field is set only in
            // CreateView, which may not have run yet.
            int cateItemNo = getArguments().getInt("CateItemNo", 0);
            if (cateItemNo == cateItemNoExtra) {
                RealLazyLoad();
            }
        }

    };


}
