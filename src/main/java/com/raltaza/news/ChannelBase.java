/*
 * Drives a drawer-based channel activity: it fills a side drawer from the app menu, routes each
 * tap on a drawer row to the screen that row's theme asks for, and can show a bottom Ad Manager
 * banner. Init reads the current channel position from the launching intent, wires the drawer
 * list, adapter and toggle, and sets the toolbar title. Init has to run before onPostCreate,
 * because the toggle synced there is only created in Init. Taps on other rows either replace this
 * activity or open a screen on top of it, while taps on the current row mostly just close the
 * drawer. The shared static NewsApp.NowPath marks this screen as open from onResume until
 * onDestroy, and several hooks such as showAds and setTabIndex do nothing in this class.
 */
package com.raltaza.news;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.raltaza.add_Member_v7.MainActivity_v7;
import com.raltaza.data.dfpShowItem;
import com.raltaza.data.menuItem;
import tools.GlobalVar;
import com.raltaza.tools.AdSizeCollection;
import com.raltaza.tools.ContentAdListener;
import com.raltaza.tools.NetworkRetry;

import tw.com.rensavan.ltn.util.UserDataManager;

public class ChannelBase extends BaseActivity {
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    ChannelListAdapter cla;
    TextView ToolbarTitleView;
    ActionBar bar;
    /**
     * Drawer position of the channel this activity shows, read from the "ChannelNo" extra (default
     * 0); the click listener compares tapped positions with it to tell a channel switch from a tap
     * on the current row.
     */
    int ChannelNo;
    /**
     * Menu entry at ChannelNo; it stays null if the lookup in Init throws, and its url is compared
     * on tabpage taps.
     */
    menuItem NowMenuItem;
    ViewPager page;
    Toolbar mToolbar;
    CoordinatorLayout mCoordinatorLayout;
    ActionBarDrawerToggle mDrawerToggle;

    LinearLayout mAdViewLayout_new;
    RelativeLayout ad_r33;
    ImageView iv_clear;
    AdManagerAdView mAdView;

    int tabIndex=0;

    /**
     * Dispatches on the tapped entry's theme: most themes build an intent that falls through to
     * the shared launch at the end, while web, webview, setting and the slot commands launch or
     * return on their own.
     */
    AdapterView.OnItemClickListener ChannelItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            if(pos!=ChannelNo){
                menuItem Item=NewsApp.menuget(pos);
                // Title rows are headers, so no click event is sent for them.
                if(!Item.theme.equals("title")){
                    NewsApp.send_click(getContext(),"","側邊",Item.title,"點擊");
                }
                Intent it = null;
                if(Item.theme.equals("tabpage")){
                    // Same url means the tapped entry belongs to the tabbed screen already shown,
                    // so only the tab changes and no new activity starts.
                    if(NowMenuItem.url.equals(Item.url)){
                        setTabIndex(Item.typeid);
                        mDrawerLayout.closeDrawers();
                        return;
                    }else{
                        it=new Intent(ChannelBase.this,ViewNews.class);
                    }
                }else if(Item.theme.equals("cardlist")){
                    it=new Intent(ChannelBase.this,ViewNews.class);
                }else if(Item.theme.equals("web")){
                    // The key is the cellphone, the user token and the GUID joined in that order,
                    // URL-encoded and appended as the vkey query parameter; this branch returns
                    // without closing the drawer or finishing.
                    String vkey = UserDataManager.getUserInfo(ChannelBase.this).getCellphone() + UserDataManager.getUserToken(ChannelBase.this);
                    String EncryptKey = NewsApp.setting().getGUID();
                    vkey = vkey +EncryptKey;
                    WebViewActivity.startActivity(ChannelBase.this, Item.url + "?vkey=" + Uri.encode(vkey), Item.alias, true);
                    return;
                }else if(Item.theme.equals("list")) {
                    it=new Intent(ChannelBase.this,ViewNews.class);
                }else if(Item.theme.equals("flip")){
                    it=new Intent(ChannelBase.this,FlipboardViewpager.class);
                }else if(Item.theme.equals("webview")){
                    it=new Intent(ChannelBase.this, ContentWebview.class);
                    it.putExtra("ChannelName", Item.title);
                    Uri uri = Uri.parse(Item.url);
                    uri = uri.buildUpon().build();
                    String url = uri.toString();
                    it.putExtra("targetURL", url);
                    // Webview entries open on top of this activity, so the drawer row of the
                    // current channel is checked again while this screen stays.
                    mDrawerLayout.closeDrawers();
                    mDrawerList.setItemChecked(ChannelNo, true);
                    startActivity(it);
                    return;
                } else if(Item.theme.equals("command")) {
                    switch (Item.url){
                        case "history":
                            it =new Intent(ChannelBase.this, History.class);
                            break;
                        case "collect":
                            it =new Intent(ChannelBase.this, Collect.class);
                            break;
                        case "opinion":
                            it =new Intent(ChannelBase.this, Opinion.class);
                            break;
                        // Settings open for a result with request code 9 and, unlike the other
                        // commands, this activity is not finished.
                        case "setting":
                            mDrawerLayout.closeDrawers();
                            it =new Intent(ChannelBase.this, SettingIcon.class);
                            it.putExtra("ChannelName","設定");
                            startActivityForResult(it,9);
                            return;
                        case "slotV8":
                        {
                            mDrawerLayout.closeDrawers();
                            Intent intent = new Intent(ChannelBase.this, MainActivity_v7.class);
                            startActivity(intent);
                            // The transition is applied right after startActivity so it belongs to
                            // that launch.
                            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                            mDrawerList.setItemChecked(ChannelNo, true);
                            return;
                        }
                        case "slotV8giftbox":
                        {
                            mDrawerLayout.closeDrawers();
                            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                            mDrawerList.setItemChecked(ChannelNo, true);
                            return;
                        }
                    }
                }
                // A theme or command url matched by none of the cases leaves the intent null, so
                // the tap does nothing and the drawer stays open.
                if(it==null){
                    return;
                }
                mDrawerLayout.closeDrawers();
                it.putExtra("ChannelNo", pos);
                startActivity(it);
                // Finishing makes a channel switch replace this activity instead of stacking
                // channel screens on the back stack.
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }else{
                menuItem Item=NewsApp.menuget(pos);
                // A tap on the current realtime row relaunches ViewNews with CLEAR_TOP and
                // SINGLE_TOP, so an existing instance in the task is brought forward with the
                // "tomain" extra instead of a new copy being created.
                if(Item.typeid.equals("realtime")){
                    Intent it =new Intent(ChannelBase.this, ViewNews.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mDrawerLayout.closeDrawers();
                    it.putExtra("ChannelNo", pos);
                    it.putExtra("tomain", "ok");
                    startActivity(it);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
                mDrawerLayout.closeDrawers();
            }
        }
    };
    /**
     * Returns true when the tutorial has not been read yet and was just started, letting the
     * caller skip its own start-up; otherwise returns false and starts nothing.
     */
    public boolean ShowTutorial(){
        if(!NewsApp.setting().ReadTutorial()){
            Intent it=new Intent(this,Tutorial.class);
            it.putExtra("showtype",1);
            startActivity(it);
            return true;
        }
        return false;
    }

    NetworkRetry mLeftApp;
    /**
     * Confirms leaving the app: the first button only dismisses the dialog, the second dismisses
     * it and finishes this activity.
     */
    public void ShowLeftApp(){
        mLeftApp=new NetworkRetry(this, "晨光新聞", "是否確定離開晨光新聞APP?", "繼續", "離開", new NetworkRetry.NetworkRetryListener() {
            @Override
            public void onDialogYes(boolean BackPressed) {
                mLeftApp.dismiss();
            }
            @Override
            public void onDialogNo() {
                mLeftApp.dismiss();
                finish();
            }
        });
        mLeftApp.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("fb", "onResume");
        // Shared static marker that this screen is the one in front; onDestroy resets it.
        NewsApp.NowPath="CHANNELBASE";

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("fb", "onDestroy");
        // Clearing the shared state and destroying the banner here releases what callADS created.
        NewsApp.NowPath="NOT_OPEN";
        GlobalVar.IsGCM=null;
        if (mAdView != null) mAdView.destroy();
    }
    @Override
    protected void onPause() {
        Log.d("fb", "onPause");
        super.onPause();
    }

    /**
     * Must run before onPostCreate, since it is the only place mDrawerToggle is assigned.
     */
    void Init() {
        Intent i=getIntent();
        ChannelNo=i.getIntExtra("ChannelNo",0);
        Log.d("fb", String.format("ChannelNo=%d", ChannelNo));

        mToolbar=findViewById(R.id.toolbar);
        ToolbarTitleView = mToolbar.findViewById(R.id.toolbar_title);

        mDrawerList = findViewById(R.id.left_drawer);

        mDrawerList.setOnItemClickListener(ChannelItemClick);

        // The adapter keeps the array returned by NewsApp.menu(), so drawer positions map straight
        // to NewsApp.menuget positions.
        cla = new ChannelListAdapter(this, NewsApp.menu());
        mDrawerList.setAdapter(cla);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Both description resource ids are 0; the only added behaviour is rebinding the rows when
        // the drawer closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, 0, 0) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebinding every row also reloads the weather row's WebView.
                cla.notifyDataSetChanged();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Marks the current channel's row as checked in the drawer list.
        mDrawerList.setItemChecked(ChannelNo, true);
        // The alias wins when it is non-empty: title "Sports" with alias "Sports News" shows
        // "Sports News", and an empty alias shows "Sports". Any exception, for example a position
        // outside the menu, is swallowed and leaves the title unset and NowMenuItem null.
        try {
            NowMenuItem=NewsApp.menuget(ChannelNo);
            String ToolbarTitle=NowMenuItem.title;
            if(NowMenuItem.alias!=null&&!NowMenuItem.alias.equals("")){
                ToolbarTitle=NowMenuItem.alias;
            }
            ToolbarTitleView.setText(ToolbarTitle);
        }catch(Exception ex){
        }

        setSupportActionBar(mToolbar);
        bar=this.getSupportActionBar();
        // The built-in title is blanked so only the custom title view shows text.
        bar.setTitle("");
    }
    void setToolbar() {
        // Skips the resize when Init has not yet found the title view.
        if (ToolbarTitleView != null)
            ToolbarTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, NewsApp.getSize(48, 320));
    }
    /**
     * Delegates to showAds, which is empty in this class, so the call has no effect unless a
     * subclass overrides it.
     */
    void showToolbar() {
        showAds(true);

    }
    void hideToolbar() {
        showAds(false);

    }

    /**
     * Set by the banner listener: true after it reports a shown ad, false after a failure or when
     * the ad slot is switched off.
     */
    boolean AdViewShow=false;
    void showAds(boolean bool) {
    }
    void callADSX(String typeid) {
    }
    /**
     * Builds and loads a bottom banner for the given typeid when the I1-bottom slot is switched
     * on; each call replaces the banner of the previous call.
     */
    void callADS(String typeid) {
        try {
            dfpShowItem DfpI = new dfpShowItem(R.id.ad_view, "I1-bottom","sub");
            // Only an onoff value of exactly 1 shows the banner; any other value just marks the ad
            // as not shown.
            if (DfpI.item.onoff == 1) {
                mAdViewLayout_new = findViewById(R.id.ad_rl);//廣告

                ad_r33 = (RelativeLayout)findViewById(R.id.ad_r33);//廣告背景檔
                // The background stays hidden until the listener reports a shown ad, so an empty
                // slot takes no space.
                ad_r33.setVisibility(View.GONE);

                iv_clear = (ImageView)findViewById(R.id.iv_clear);//廣告取消按鈕
                iv_clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close button hides only the background layout; the banner view
                        // itself is kept.
                        ad_r33.setVisibility(View.GONE);
                    }
                });
                iv_clear.setVisibility(View.GONE);

                // The banner of an earlier call is replaced, so it is destroyed first.
                if (mAdView != null) mAdView.destroy();
                mAdView = new AdManagerAdView(ChannelBase.this);
                mAdView.setFocusable(false);
                mAdView.setAdUnitId(DfpI.item.unit_id);
                mAdView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                // Sizes are offered in this order: the anchored adaptive size for the window
                // width, the sizes configured for the slot, then FLUID.
                AdSizeCollection adsize = new AdSizeCollection();
                adsize.add(NewsApp.getWindowWidthSizeAnchored(getActivity()));//Anchored Adaptive Banner
                adsize.addItems(DfpI.item.adsize);
                adsize.add(AdSize.FLUID);

                mAdView.setAdSizes(adsize.toArray());
                // The listener toggles the background with the ad result and keeps AdViewShow in
                // step with it.
                mAdView.setAdListener(new ContentAdListener(mAdViewLayout_new, mAdView, new ContentAdListener.CallBackListener() {
                    @Override
                    public void onDialogYes() {
                        AdViewShow = true;
                        ad_r33.setVisibility(View.VISIBLE);
                        ad_r33.setBackgroundResource(R.drawable.nav_bg);
                    }

                    @Override
                    public void onDialogNo() {
                        AdViewShow = false;
                        ad_r33.setVisibility(View.GONE);
                    }
                }));

                // Clearing the container first keeps only the new banner in it.
                mAdViewLayout_new.removeAllViews();
                mAdViewLayout_new.addView(mAdView);

                // The typeid is sent as the APPI1 custom targeting value for this request.
                AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
                        .addCustomTargeting("APPI1", typeid)
                        .build();
                mAdView.loadAd(adRequest);
            } else {
                Log.d("asd","callADS: false");
                AdViewShow = false;
            }
        } catch (Exception ex) {
            // Any failure is only logged, and no banner is added.
            ex.printStackTrace();
        }
    }

    void setTabIndex(String typeid) {
    }

    public void to_main() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer, and the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    /**
     * Holders cached in row tags so recycled rows skip the findViewById lookups; one type per row
     * layout family.
     */
    private static class ViewHolder {
        TextView tv;
    }
    private static class WebViewHolder {
        WebView webView;
    }
    private static class IconHolder {
        TextView mTextView;
        ImageView mImageView;
    }
    /**
     * Drawer adapter over the menu array, with four row types chosen by getItemViewType.
     */
    private class ChannelListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        menuItem[] menuItems;

        public ChannelListAdapter(Context context,menuItem[] menus) {
            inflater = LayoutInflater.from(context);
            menuItems=menus;
        }
        /**
         * Checks run in order, so a title or weather row is never treated as a home row even when
         * its icon is side_btn01; everything else is type 0.
         */
        @Override
        public int getItemViewType(int position) {
            menuItem m=menuItems[position];
            if(m.theme.equals("title")) {
                return 1;
            }
            else if(m.theme.equals("weather")) {
                return 2;
            }
            else if(m.icon.equals("side_btn01")) {
                return 3;
            }
            return 0;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            IconHolder ih;
            WebViewHolder wh;
            ViewHolder vh;
            View resview=view;
            int resid;
            int Type=getItemViewType(position);
            menuItem item=this.getItem(position);
            // Weather rows reload the weather page on every bind, including recycled views.
            if(Type==2) {
                if(resview==null){
                    resid=R.layout.drawer_weather;
                    resview =inflater.inflate(resid, parent, false);
                    wh = new WebViewHolder();
                    wh.webView =  (WebView)resview.findViewById(R.id.newsBody);
                    resview.setTag(wh);
                }else{
                    wh=(WebViewHolder)resview.getTag();
                }
                wh.webView.loadUrl(NewsApp.getWeather(false));
            }
            else if(Type==1) {
                if(resview==null){
                    resid=R.layout.drawer_list_title;
                    resview =inflater.inflate(resid, parent, false);
                    vh = new ViewHolder();
                    vh.tv =  (TextView)resview.findViewById(android.R.id.text1);
                    resview.setTag(vh);
                }else{
                    vh=(ViewHolder)resview.getTag();
                }
                if(vh!=null){
                    vh.tv.setText(item.title);
                }
            }else{
                if(resview==null){
                    // The side_btn01 icon selects the home row layout; all other icon rows share
                    // the icon layout.
                    if(Type==3){
                        resid=R.layout.drawer_list_item_home;
                    }else{
                        resid=R.layout.drawer_list_item_icon;
                    }
                    resview =inflater.inflate(resid, parent, false);
                    ih = new IconHolder();
                    ih.mTextView =  resview.findViewById(R.id.drawer_list_title);
                    ih.mImageView =  resview.findViewById(R.id.drawer_list_icon);
                    resview.setTag(ih);
                }else{
                    ih=(IconHolder)resview.getTag();
                }
                if(ih!=null){
                    String label=getName(position);
                    ih.mTextView.setText(label);
                    ih.mImageView.setImageResource(getTheme(item.icon));
                }
            }
            return resview;
        }
        /**
         * Maps an icon name to its drawable; an unknown name, for example "side_btn20", falls back
         * to side_btn01.
         */
        int getTheme(String icon) {
            switch (icon){
                case "side_btn01":
                    return R.drawable.side_btn01;
                case "side_btn02":
                    return R.drawable.side_btn02;
                case "side_btn03":
                    return R.drawable.side_btn03;
                case "side_btn04":
                    return R.drawable.side_btn04;
                case "side_btn05":
                    return R.drawable.side_btn05;
                case "side_btn06":
                    return R.drawable.side_btn06;
                case "side_btn07":
                    return R.drawable.side_btn07;
                case "side_btn08":
                    return R.drawable.side_btn08;
                case "side_btn09":
                    return R.drawable.side_btn09;
                case "side_btn10":
                    return R.drawable.side_btn10;
                case "side_btn11":
                    return R.drawable.side_btn11;
                case "side_btn12":
                    return R.drawable.side_btn12;
                case "side_btn13":
                    return R.drawable.side_btn13;
                case "side_btn14":
                    return R.drawable.side_btn14;
                case "side_btn15":
                    return R.drawable.side_btn15;
                case "side_btn16":
                    return R.drawable.side_btn16;
                case "side_btn17":
                    return R.drawable.side_btn17;
                case "side_btn18":
                    return R.drawable.side_btn18;
                case "side_btn19":
                    return R.drawable.side_btn19;
            }
            return R.drawable.side_btn01;
        }
        @Override
        public int getCount() {
            return menuItems.length;
        }

        @Override
        public menuItem getItem(int position) {
            return menuItems[position];
        }

        public String getName(int pos) {
            return menuItems[pos].title;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public int getViewTypeCount() {
            return 4;
        }
    }


    private float lastTranslate = 0.0f;
}
