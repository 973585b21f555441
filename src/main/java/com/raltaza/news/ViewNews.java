/*
 * Shows one news channel as a row of category pages that the user swipes sideways, with tabs, a
 * toolbar title, ads and a vertical extra panel. On creation the channel's type id picks the
 * source: "live" builds a single grid page locally, "local" fetches the list with the saved region
 * (or opens the region picker first), and any other type fetches the category list from the
 * channel URL. That fetch ends in listener, which builds the adapter and tabs. The adapter reports
 * a fixed 500 pages and wraps positions with modulo, so tabIndex and the preload and scroll-to-top
 * broadcasts all carry raw pager positions rather than category indexes. Page changes update
 * titles, analytics, ads and the extra panel, and onResume shows at most one prompt from a chain
 * of onboarding, game and membership checks.
 */
package com.raltaza.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.raltaza.add_Member_v7.Activity_add_member_main_v7;
import com.raltaza.add_Member_v7.Activity_ask_continue_game_v7;
import com.raltaza.add_Member_v7.Activity_ask_like_view_type;
import com.raltaza.add_Member_v7.Activity_ask_play_game_v7;
import com.raltaza.data.cateItem;
import com.raltaza.data.listItem;
import tools.API_Post;
import com.raltaza.tan.tools.Speech;
import com.raltaza.tools.ChromeCustomTabsHelper;
import com.raltaza.tools.CollectForm;
import com.raltaza.tools.DFPFullPage;
import com.raltaza.tools.NetworkRetry;
import com.raltaza.tools.SlidingTabLayout;
import com.raltaza.tools.SlotMachines;
import com.raltaza.tools.StringDateRangCompare;
import com.raltaza.tools.VerticalViewPager;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;

import org.json.JSONException;
import org.json.JSONObject;

import tools.SP;

import tw.com.rensavan.ltn.obj.MemberInfo;
import tw.com.rensavan.ltn.util.Config;
import tw.com.rensavan.ltn.util.Pub;
import tw.com.rensavan.ltn.util.UserDataManager;

public class ViewNews extends ChannelBase {
    /**
     * Broadcast action asking a neighbouring page to preload; its "CateItemNo" extra is a raw
     * pager position, or -1 when no neighbour was chosen.
     */
    public static String CallPreLoad = "com.raltaza.news.CallPreLoad";
    /**
     * Full-page ads created by showFullPageAdView and showFullPageBKlist, kept so that pause,
     * resume and destroy can reach them.
     */
    DFPFullPage mDialog;
    DFPFullPage mBKDialog;
    CollectForm mCollectForm;
    NetworkRetry mNetworkRetry;
    /**
     * Categories from the last successful fetch; stays null for the "live" grid channel, which
     * makes toMain do nothing there.
     */
    cateItem[] cateItems;
    CatePageAdapter ada;
    /**
     * Handles the category-list download: text starting with "ERR", empty text, and any exception
     * while parsing or wiring the pages all end in the retry dialog.
     */
    weblistener listener = new weblistener() {

        public void onFinish(String output) {
            if (output.startsWith("ERR")) {
                Log.d("fba", output);
                Log.d("fbb", "！！！！！！" + output);
                ShowNetworkRetry();
            } else if(output.equals("")){
            	// GET DATA 竟然沒丟Exception錯誤  但執行結果是空的
            	Log.d("fbb", "*空值*~~~~~~~~" + output);
            	ShowNetworkRetry();
            } else {
                try {
                    Log.d("fbd", output);
                    cateItems = json.DeserializeObject(output, cateItem[].class);
                    // For the realtime channel the list is passed through the settings store and
                    // read back, so the pages show whatever getCaterolog returns, not the raw
                    // download.
                    if (IsLiveNews) {
                        NewsApp.setting().setCaterolog(cateItems, false);
                        cateItems = NewsApp.setting().getCaterolog();
                    }

                    // A new adapter is built on each successful fetch, replacing any from an
                    // earlier attempt, and the tabs are attached only after the pager has it.
                    ada = new CatePageAdapter(getSupportFragmentManager(), cateItems);
                    page.setAdapter(ada);

                    mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
                    mSlidingTabLayout.setOnPageChangeListener(pageChang);
                    mSlidingTabLayout.setCustomTabView(R.layout.tab_btn, android.R.id.text1);

                    mSlidingTabLayout.setViewPager(page);
                    mSlidingTabLayout.setFittingChildren();
                    Log.e("asd", "onFinish: " +"up" + ada.getAliasTitle(tabIndex));
                    // Starting at count×20 lands on category 0 with room to swipe back: 6
                    // categories start at position 120, and 120 % 6 = 0. This holds while count×20
                    // stays below the 500 pages the adapter reports.
                    page.setCurrentItem(cateItems.length*20, false);
                    Log.e("asd", "onFinish: " +"up2" + ada.getAliasTitle(tabIndex));
                    // tabIndex may hold a restored raw position; getAliasTitle wraps it modulo the
                    // count, so any stored position still gives a valid title.
                    ToolbarTitleView.setText(ada.getAliasTitle(tabIndex));
                    Log.e("asd", "onFinish: " +"bot" + ada.getAliasTitle(tabIndex));
                    if (tabIndex == 0) {
                        sendScreenName(0);
                    }

                    // Ads are requested for the first category's type id, which matches the
                    // category the pager was just moved to.
                    callADS(cateItems[0].typeid);

                    Log.d("openUrl", String.format("typeid=%s", NowMenuItem.typeid));
                    if(NowMenuItem.typeid.equals("realtime")) {
                    }
                } catch (Exception e) {
                    Log.d("fbc", e.toString());
                    Log.d("fbb", "Exception~~~~~~~~" + output);
                    Log.d("fbb", "Exception~~~~~~~~" + e);
                    ShowNetworkRetry();
                }
            }
        }
    };

    /**
     * Tab listener registered through the sliding tabs; it keeps tabIndex as a raw pager position.
     */
    ViewPager.OnPageChangeListener pageChang = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d("fragment_show", String.format("position=%s, positionOffset=%s positionOffsetPixels=%s, tabIndex=%s",
                    position, positionOffset, positionOffsetPixels, tabIndex));
            // once a swipe passes 30%, ask the neighbouring page to preload
            if (positionOffset * 100.0F > 30.0F) {
                // Example: with tabIndex 120, dragging toward the next page reports position 120
                // with an offset past 0.3, so 121 is preloaded. Dragging back reports position
                // 119, so 119 is preloaded. Any other case sends -1. The broadcast goes out on
                // each scroll callback past the threshold, not once per swipe.
                Integer preloadNo = -1;
                if (tabIndex == position) {
                    preloadNo = position + 1;
                } else if (position < tabIndex) {
                    preloadNo = position;
                }
                Intent intent = new Intent(CallPreLoad);
                intent.putExtra("CateItemNo", preloadNo);
                sendBroadcast(intent);
            }
        }

        @Override
        public void onPageSelected(int pos) {
            // Selecting the current position again asks that page to scroll to the top, and this
            // broadcast is limited to this app's package. Otherwise the new position becomes
            // tabIndex, and the screen name and extra panel are refreshed.
            if (tabIndex == pos) {
                Intent intent = new Intent("ScrollToTop");
                intent.setPackage(getApplicationContext().getPackageName());
                intent.putExtra("CateItemNo", pos);
                sendBroadcast(intent);
            } else {
                tabIndex = pos;
                sendScreenName(pos);
                setExtrapage();
            }
            // Every selection, new or repeated, goes through showMachinesPoint; its callback may
            // show the "sub" full-page ad, and the mDialogShow guard allows only one.
            showMachinesPoint(new SlotMachines.Callback() {
                @Override
                public void doThing(String state) {
                    showFullPageAdView();
                }
            });
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * True only when the channel type id is "realtime". It is set in onCreate before the fetch
     * starts and read by the listener and by onResume.
     */
    boolean IsLiveNews = false;

    private void ShowNetworkRetry() {

        // A new dialog is built on each failure, and the field holds the latest one so its buttons
        // can dismiss it. "No" closes this activity.
        mNetworkRetry = new NetworkRetry(this, "每日新聞",
                "網路無法存取，是否再嘗試連線網路?",
                "重試", "離開", new NetworkRetry.NetworkRetryListener() {
            @Override
            public void onDialogYes(boolean BackPressed) {
                mNetworkRetry.dismiss();
                Log.d("home", String.format("job:network ShowNetworkRetry: %s", NowMenuItem.url));
                // Retry requests the channel's list again, the local channel's with its area.
                if (NowMenuItem.typeid.equals("local")) showLocalMenuPage();
                else webget.execute(NowMenuItem.url, listener);
            }

            @Override
            public void onDialogNo() {
                mNetworkRetry.dismiss();
                mViewNews.finish();
            }
        });
        mNetworkRetry.show();
    }

    VerticalViewPager extrapage;
    View extraview;
    ViewNews mViewNews;
    private SlidingTabLayout mSlidingTabLayout;
    
    /**
     * Needs ada, so it can only run after a list fetch or setGridList. It sets the toolbar and
     * extra panel to the alias, but reports analytics as "channel:category" using the plain title.
     */
    void sendScreenName(int index) {
        String title = (String) ada.getPageTitle(index);
        String alias = (String) ada.getAliasTitle(index);
        Log.e("fbb", "AliasTitle: "+alias );
        ToolbarTitleView.setText(alias);
        if (extrapage != null) {
            extrapage.set_title(alias);
        }
        title = String.format("%s:%s", NowMenuItem.title, title);
        NewsApp.send_view_list(this, title);
        NewsApp.sendBigData(NowMenuItem.url, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewnews);

        mViewNews = this;


        Init();
        page = (ViewPager) findViewById(R.id.pager);
        // Runs alongside pageChang and keeps ads matched to the selected category, mapping
        // position modulo the item count.
        page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffsetPixels == 0){
                    Log.d("asdd", "onPageScrolled:   "+ada.items[position % ada.items.length].typeid);
                }
            }

            @Override
            public void onPageSelected(int position) {
                callADS(ada.items[position % ada.items.length].typeid);
                Log.d("asdd", "onPageSelected:   "+ada.items[position % ada.items.length].typeid);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps one page on each side of the current page alive.
        page.setOffscreenPageLimit(1);


        mToolbar.setOnMenuItemClickListener(onMenuItemClick);
        Log.d("fb", "onCreate");
        // Decided before any fetch so the listener can read it. "live" and "local" skip the direct
        // fetch, and only the default path builds the extra panel here; onResume builds it for all
        // channels.
        IsLiveNews = NowMenuItem.typeid.equals("realtime");
        if (NowMenuItem.typeid.equals("live")) {
            setGridList();
        } else if (NowMenuItem.typeid.equals("local")) {
            showLocalMenuPage();
        } else {
            webget.execute(NowMenuItem.url, listener);
            setExtrapage();
        }

    }

    /**
     * Opens the configured background page at most once. It returns when the setting says the page
     * was already opened or the date window check fails. It marks the page opened before reading
     * the URL, so an empty config value still uses up the one chance. Exceptions are only logged.
     */
    void openWebPage() {
        try {
            if (NewsApp.setting().getOpenWebPage()) {

                Log.d("openUrl", "pass");
                return;
            }
            if(!StringDateRangCompare.check_open_webview()) {
                Log.d("openUrl", "overtime");
                return;
            }
            NewsApp.setting().setOpenWebPage(1);

            String uri = NewsApp.getConfig("backgroud_web");
            if (uri.isEmpty()) {

                Log.d("openUrl", "uri empty");
                return;
            }
            ChromeCustomTabsHelper.openUrlWithChromeCustomTabs(getActivity(), uri);

            Log.d("openUrl", "open");
        } catch (Exception e) {
            Log.d("openUrl", e.toString());
        }
    }

    /**
     * Rebuilds the extra panel on each call: it hides and deselects the view, names the vertical
     * pager, binds it to the channel title and reloads its data. It runs from onCreate, on each
     * newly selected page and on every resume.
     */
    void setExtrapage() {
        extraview = findViewById(R.id.extra_panel_line);
        extraview.setVisibility(View.GONE);
        extraview.setSelected(false);


        extrapage = (VerticalViewPager) extraview.findViewById(R.id.verticalpager);
        extrapage.setPageName("首頁");
        extrapage.setDatasetting(extraview, NowMenuItem.title, null);
        extrapage.loadData();
    }

    void showLocalSelectPage() {
        Intent intent = new Intent(this, LocalMenu.class);
        intent.putExtra("ChannelName", "選擇地區");
        intent.putExtra("dataurl", NowMenuItem.url);
        startActivityForResult(intent, 2);
    }

    /**
     * An empty saved region opens the picker; the picker's result (request 2) restarts the
     * activity once a region is stored. Otherwise the saved id is appended to the channel URL as
     * the "loc" parameter and the list is fetched.
     */
    void showLocalMenuPage() {
        String localid = NewsApp.setting().getLocalMenu();
        if ("".equals(localid)) {
            showLocalSelectPage();
        } else {
            String url = Uri.parse(NowMenuItem.url).buildUpon().appendQueryParameter("loc", localid).build().toString();
            Log.d("fb", url);

            Log.d("home", String.format("job:network showLocalMenuPage: %s", url));
            webget.execute(url, listener);
            // When called from onCreate for the local channel, extrapage is not built yet, so this
            // throws and the exception is swallowed; onResume's setExtrapage then loads the panel.
            // On retry it reloads the existing panel.
            try {
                extrapage.loadData();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Builds a one-item category list locally for the "live" channel, so nothing is downloaded.
     * Alias "" makes getAliasTitle fall back to the title, and modulo 1 maps every page to this
     * item.
     */
    void setGridList() {
        cateItem Item = new cateItem();
        Item.title = NowMenuItem.title;
        Item.type = "gridlist";
        Item.alias = "";
        Item.url = NowMenuItem.url;
        Item.theme = "";
        Item.editable = "off";
        Item.typeid = NowMenuItem.typeid;
        cateItem[] gridItems = {Item};

        ada = new CatePageAdapter(getSupportFragmentManager(), gridItems);
        page.setAdapter(ada);
        page.setCurrentItem(0, false);

        ToolbarTitleView.setText(ada.getAliasTitle(tabIndex));
        if (tabIndex == 0) {
            sendScreenName(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to ShowLeftApp instead of the default finish.
        ShowLeftApp();
    }

    @Override
    void setTabIndex(String target) {
        super.setTabIndex(target);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tabIndex is saved as the raw pager position and read back in onRestoreInstanceState.
        outState.putInt("TabIndex", tabIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tabIndex = savedInstanceState.getInt("TabIndex");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Coming back from settings (9), the region picker (2) or 9005 restarts this activity with
        // its original intent, whatever the result code. This reloads the tabs under the new
        // settings. The picker left with no region saved restarts nothing, or it would open again.
        // Search results (1) are ignored.
        if (requestCode == 9) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        } else if (requestCode == 2 && !"".equals(NewsApp.setting().getLocalMenu())) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }

        if (requestCode == 9005) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);

        }
    }

    private void showAdd() {
        // Search dialog; an empty keyword closes it without searching.
        mCollectForm = new CollectForm(this, "新聞搜尋","輸入新聞關鍵字",
                "搜尋", "取消", new CollectForm.CollectFormListener() {
				@Override
				public void onDialogYes(String value) {
                    mCollectForm.dismiss();
                    if(value.equals("")) {
                    	return;
                    }
                    showPage(value);
				}
				
				@Override
				public void onDialogNo() {
                    mCollectForm.dismiss();
				}
			});
        mCollectForm.show();
    }
    void showPage(String text) {
        // Adds the keyword as "k" to the configured search address and passes the result to
        // MorePage inside a serialized listItem. Request code 1 is ignored when MorePage returns.
        String url = Uri.parse(NewsApp.getURLs("search")).buildUpon().
                appendQueryParameter("k", text).build().toString();
        listItem item = new listItem();
        item.setTitle("新聞搜尋");
        item.content = url;

        Intent intent = new Intent(this, MorePage.class);
        intent.putExtra("CateItem", json.SerializeObject(item));
        intent.putExtra("CateName", "新聞搜尋");
        intent.putExtra("ChannelName", "新聞搜尋");
        intent.putExtra("PageTitle", "新聞搜尋");
        ViewNews.this.startActivityForResult(intent, 1);
    }

    /**
     * Reports 500 pages over any number of categories and maps each position with position %
     * items.length, so the row loops. The single-argument FragmentPagerAdapter identifies
     * fragments by position, so each of the 500 positions gets its own fragment even when it
     * repeats a category.
     */
    private class CatePageAdapter extends FragmentPagerAdapter {

        cateItem items[];

        public CatePageAdapter(FragmentManager fm, cateItem[] items) {
            super(fm);
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {

            cateItem item = items[position % items.length];
            Bundle b = new Bundle();
            // CateItemNo is the raw position, the same numbering used by the CallPreLoad and
            // ScrollToTop broadcasts, so a page can compare those broadcasts with its own number.
            b.putInt("CateItemNo", position);
            b.putString("CateItem", json.SerializeObject(item));
            b.putString("ChannelName", NowMenuItem.title);
            b.putString("typeid", item.typeid);
            Log.d("asdd", "getItem: "+ item.type);
            Fragment page;
            Log.d("asdd", "getItem: "+items[position % items.length]);

            // Feature and video categories return early with their own title as click_title; the
            // generic CatePage at the end gets the channel title instead.
            if(item.type.equals("feature")||item.type.equals("video")){
                b.putString("click_title", item.title);
                BoxListPage box_list_page = new BoxListPage();
                box_list_page.setArguments(b);
                return box_list_page;
            }
            if (item.type.equals("gridlist")) {
                BoxGridPage gridpage = new BoxGridPage();
                gridpage.setArguments(b);
                page = gridpage;

            } else if (item.type.equals("webview")) {
                WebViewPage webviewpage = new WebViewPage();
                webviewpage.setArguments(b);
                page = webviewpage;
            } else {
                b.putString("click_title", NowMenuItem.title);
                page = new CatePage();
                page.setArguments(b);
            }


            return page;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items[position % items.length].title;
        }

        /**
         * Uses the alias when it is non-empty and falls back to the title; alias must not be null.
         */
        public CharSequence getAliasTitle(int position) {
            cateItem item = items[position % items.length];
            String rs = item.title;
            if (!item.alias.equals("")) {
                rs = item.alias;
            }
            return rs;
        }

        @Override
        public int getCount() {
            return 500;
        }
    }

    boolean has_speech = false;
    /**
     * Every click is consumed. Search and settings send a click event first, and settings uses
     * request 9, so returning from it restarts the activity.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int id = menuItem.getItemId();
            if (id == R.id.speech_play) {
//            	有語音直接播放
                start();
            } else if (id == R.id.speech_stop) {
                stop();
            } else if (id == R.id.newssearch) {
                NewsApp.send_click(getContext(), "", "首頁", "搜尋", "點擊");
                Intent intent = new Intent(ViewNews.this, SearchPage.class);
                startActivity(intent);
            } else if (id == R.id.newsarea || id == R.id.newstypeorder) {
                NewsApp.send_click(getContext(), "", "首頁", "設定", "點擊");
                Intent settingpage = new Intent(ViewNews.this, SettingIcon.class);
                settingpage.putExtra("ChannelName", "設定");
                startActivityForResult(settingpage, 9);
            }
            return true;
        }
    };

    boolean is_play = false;
    /**
     * Stores speech availability and play state, then asks for the toolbar menu to be rebuilt.
     */
    public void reflash_menu(boolean has_data, boolean is_play) {
        has_speech = has_data;
        this.is_play = is_play;
        supportInvalidateOptionsMenu();
    }

    Speech speech;

    public void page_change(boolean is_news, Speech speech) {
        // Replaces the active Speech and resets play state to stopped; start and stop need a
        // Speech set here first.
        this.speech = speech;
        has_speech = is_news;
        reflash_menu(has_speech, false);
    }

    public void start() {
        reflash_menu(true, true);
        speech.start();
    }

    public void stop() {
        reflash_menu(true, false);
        speech.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        Log.d("fb", "onCreateOptionsMenu");
        // The menu resource depends on device type and channel: tablets have separate realtime,
        // local and default menus, phones only local and default.
        if (NewsApp.setting().IsTablet()) {
            if (NowMenuItem.typeid.equals("realtime")) {
                getMenuInflater().inflate(R.menu.pad_livenews, menu);
            } else if (NowMenuItem.typeid.equals("local")) {
                getMenuInflater().inflate(R.menu.pad_local, menu);
            } else {
                getMenuInflater().inflate(R.menu.pad_viewnews, menu);
            }
        } else {
            Log.d("asd", "onCreateOptionsMenu: ~~~~~~~"+NowMenuItem.typeid);
            if(NowMenuItem.typeid.equals("local")){
                getMenuInflater().inflate(R.menu.local, menu);
            }else {
                getMenuInflater().inflate(R.menu.viewnews, menu);
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both full-page ads and stops the extra panel.
        if (mDialog != null)
            mDialog.destroy();
        if (mBKDialog != null)
            mBKDialog.destroy();
        if(extrapage != null){
            extrapage.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("bug100", "ViewNews onPause");
        if (mDialog != null)
            mDialog.pause();
        if (mBKDialog != null)
            mBKDialog.pause();

        // Pausing also stops speech when a Speech exists, and refreshes the menu state.
        if (speech != null)
            stop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("asd", "onNewIntent: " + intent.getStringExtra("tomain"));
        // A "tomain" extra equal to "ok" returns the pager to its start position.
        if (intent.getStringExtra("tomain") != null) {
            if (intent.getStringExtra("tomain").equals("ok")) {
                toMain();
            }
        }

    }

    public void toMain(){
        // Jumps back to count×20, the position of category 0; with no list loaded, as in the grid
        // channel, nothing happens.
        if (cateItems != null && cateItems.length>0)
        page.setCurrentItem(cateItems.length*20, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("bug100", "ViewNews onResume");
        if (mDialog != null)
            mDialog.resume();
        if (mBKDialog != null)
            mBKDialog.resume();

        // Each resume also rebuilds and reloads the extra panel.
        setMachinesDeviceToken();

        setExtrapage();

        SP sp = new SP(this);
        boolean ask_continue_game = sp.ask_continue_game();
        boolean ask_join_game = sp.ask_join_game();
        boolean ask_join_member = !UserDataManager.getIsJoinActivitiesV7(this);
        boolean slotV9 = Config.getconfig("slot_version").equals("V9");

        Log.d("asd", "onResume: "+ask_join_game+ask_join_member+slotV9);

        // The join-game prompt needs all three conditions: the stored flag, not yet joined to
        // activities, and slot version "V9".
        ask_join_game = ask_join_game && ask_join_member && slotV9;

        // The prompts are exclusive: on each resume only the first matching branch runs, in order
        // tutorial, continue game, join game, member check, view type, then the realtime full-page
        // ad.
        if (ShowTutorial()) {
            Log.d("asd", "ShowTutorial: ");
        }
        else if (!ask_continue_game) {  // 詢問是否繼續遊戲
            Log.d("todo2006301", "ViewNews");
            startActivity(new Intent(this, Activity_ask_continue_game_v7.class));
        }
        else if (ask_join_game) {  // 詢問是否參與活動
            Log.d("asd", "SPSP: " );
            startActivity(new Intent(this, Activity_ask_play_game_v7.class));
        }
        else if (new SP(this).ask_join_member() && !UserDataManager.getIsLogin(ViewNews.this)) {  // 確認會員是否有登入
            Log.d("asd", "axcx: "+new SP(this).ask_join_member()+!UserDataManager.getIsLogin(ViewNews.this));

            // Sends the API token and device GUID; this check runs on every resume while the
            // member flag is set and the user is not logged in.
            JSONObject params = new JSONObject();
            try {
                params.put("token", Pub.getInstance().getItem("API_TOKEN"));
                params.put("device_token", NewsApp.setting().getGUID());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new API_Post(this,
                    Config.getconfig("API_HOST") + Config.getconfig("API_U008_CHECK_USER_BY_GUID"),
                    params) {
                @Override
                protected void onPostExecute(String json_str) {
                    super.onPostExecute(json_str);

                    try {
                        JSONObject jsonObject = new JSONObject(json_str);
                        String isSuccess = jsonObject.getString("success");

                        // Only success "1" is acted on. Result "0" opens member registration with
                        // type "no" and stores the returned auth_key. Any other result is read as
                        // a user object: its sex, age group and location are saved and the user is
                        // marked logged in and registered, so later resumes skip this check. JSON
                        // errors are only printed.
                        if (isSuccess.equals("1")) {
                            String result = jsonObject.getString("result");

                            if (result.equals("0")) {
                                Intent intent =  new Intent(ViewNews.this, Activity_add_member_main_v7.class);
                                intent.putExtra("type", "no");
                                startActivity(intent);

                                //寫入auth_key
                                Config.setTokens("API_U008_CHECK_USER_BY_GUID", jsonObject.getString("auth_key"));
                            }
                            else {
                                JSONObject userJson = jsonObject.getJSONObject("result");
                                MemberInfo member = new MemberInfo(
                                        "",
                                        userJson.getString("user_sex"),
                                        userJson.getString("user_age_group"),
                                        userJson.getString("user_location"),
                                        ""
                                );

                                UserDataManager.saveUserInfo(ViewNews.this, member, "");
                                UserDataManager.saveIsLogin(ViewNews.this, true);
                                UserDataManager.saveIsRegister(ViewNews.this, "Done");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute("");
        }
        else if (new SP(this).get_view_type().equals("")) {  // 詢問是否用喜歡安排瀏覽
            startActivity(new Intent(this, Activity_ask_like_view_type.class));
        }
        else if (IsLiveNews) {
            showFullPageBKlist();
        }

    }

    @Override
    void showToolbar() {
        super.showToolbar();
    }

    @Override
    void hideToolbar() {
        super.hideToolbar();
    }

    /**
     * Shared by both full-page ad methods: set when either creates an ad and cleared only when a
     * load fails. Once an ad loads, neither method creates another for this activity.
     */
    boolean mDialogShow = false;

    private void showFullPageAdView() {
        if(mDialogShow)
            return;
        mDialogShow = true;
        // "sub" placement, shown from page selection through the showMachinesPoint callback.
        mDialog = new DFPFullPage(this, "sub", "H1", new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError err) {
                mDialogShow = false;
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    private void showFullPageBKlist() {
        if(mDialogShow)
            return;
        mDialogShow = true;
        // "BKList" placement, used only for the realtime channel from onResume.
        mBKDialog = new DFPFullPage(this, "BKList", "H1", new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError err) {
                mDialogShow = false;
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }
}
