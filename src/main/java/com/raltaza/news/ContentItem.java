/*
 * Shows one news article inside the hosting ContentPage, loading it only once the page becomes
 * visible or a preload broadcast names its ContentNo. onCreateView inflates the layout and
 * registers the broadcast receivers. RealLazyLoad then wires the views and the B1/B2 ads in
 * CreateView and fetches the article through webget, whose listener keeps the raw response in
 * this_res and hands it to onpost. onpost parses the response into bodyitem and fills the title,
 * time, WebView body, related boxes, B3 ad slot and Taboola unit, then asks for a voice track when
 * one is named. The font size is pushed into the page by JavaScript once a load flagged by
 * loadDataWithBaseURL finishes, and onResume fetches again when the data is more than three
 * minutes old.
 */
package com.raltaza.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.raltaza.data.Itemlist;
import com.raltaza.data.ListItemAdapter;
import com.raltaza.data.boxItem;
import com.raltaza.data.contentItem;
import com.raltaza.data.dfpShowItem;
import com.raltaza.data.fbItem;
import com.raltaza.data.listItem;
import com.raltaza.data.settingItem;
import com.raltaza.data.viewpageList;
import com.raltaza.data.voiceItem;
import com.raltaza.tan.tools.Speech;
import com.raltaza.tools.AdSizeCollection;
import com.raltaza.tools.ChromeCustomTabsHelper;
import com.raltaza.tools.ContentAdListener;
import com.raltaza.tools.ListViewForScrollView;
import com.raltaza.tools.ScaleImage;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;
import com.taboola.android.TBLClassicUnit;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLClassicListener;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import tw.com.rensavan.ltn.util.Config;
import tw.com.rensavan.ltn.util.PrefConstant;

public class ContentItem extends Fragment {
    /**
     * Read from the fragment arguments in show_log and CreateView and forwarded as extras when a
     * box item is clicked; ContentNo is compared against the page numbers in preload and reload
     * broadcasts.
     */
    String PageTitle, CateName, ChannelName;
    int PageStep, ContentNo;

    ContentPage mContentPage;
    settingItem mSetting;
    View rootView;
    /**
     * Used only as the base URL of the blank placeholder page; a parsed article loads against its
     * own share_link.
     */
    String BaseURL = "https://app.example";
    LinearLayout newsLine, newsTopLine;
    TextView newsTime;
    TextView newsTitle;
    WebView newsBody;
    NestedScrollView newsPanel;
    /**
     * The parsed article. It stays null until onpost succeeds, and the ReloadWebView, onPause and
     * triggerCheckSlotThree paths check for that.
     */
    contentItem bodyitem;
    ImageView fbTalk;
    /**
     * Time of the last load, compared by DataOverTime against the 180-second limit.
     */
    Timestamp dataTime;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Scroll threshold for the "bot" mode of triggerCheckSlotThree, recomputed each time a page
     * finishes.
     */
    int article = 0;
    /**
     * Config value choosing the scroll threshold in triggerCheckSlotThree: "page" or "bot"; any
     * other value sends nothing.
     */
    String mode = "";
    Speech Speech;
    private Handler handler = new Handler();
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            try {
                mSwipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
            }
            handler.removeCallbacks(delayRun);
        }
    };
    ScaleImage mScaleImage;
    /**
     * voice is the voice URL from the last response; this_res is the last raw response, kept so
     * setUserVisibleHint can render it again; hint is whether the page is on screen.
     */
    String voice = "";
    String this_res = "";
    boolean hint = false;

    /**
     * Receives the article fetch and renders it at once, even while the page is off screen; onpost
     * runs again when the page becomes visible.
     */
    weblistener listener = new weblistener() {
        @Override
        public void onFinish(String res) {
            this_res = res;
            Log.d("asd", "onFinish: " + hint);
            Log.d("asd", "NowItem.content " + NowItem.content);
            onpost();
            if (!hint) {
                Log.d("asd", "hintfalse: ");
            }

        }
    };


    /**
     * An empty response or one starting with "ERR" shows the blank placeholder page. Since onpost
     * runs again on every visibility change, the boxes are rebuilt and the B3 ad replaced each
     * time, while addTaboola adds its unit only once.
     */
    public void onpost() {

        if (this_res.length() == 0) {
            newsBody.loadDataWithBaseURL(BaseURL, getEmtryPage(), "text/html", "utf-8", null);
        } else if (this_res.startsWith("ERR")) {
            newsBody.loadDataWithBaseURL(BaseURL, getEmtryPage(), "text/html", "utf-8", null);
        } else if (this_res == "") {
            newsBody.loadDataWithBaseURL(BaseURL, getEmtryPage(), "text/html", "utf-8", null);
        } else {
            Log.d("asd", "this_res " + this_res);
            Log.d("asd", "NowItem.content " + NowItem.content);
            try {
                // Set right before the body load so the matching onPageFinished applies the stored
                // font size.
                loadDataWithBaseURL = true;
                bodyitem = json.DeserializeObject(this_res, contentItem.class);
                // A missing time or title leaves the values from NowItem that CreateView already
                // showed.
                if (bodyitem.viewtime != null) {
                    newsTime.setText(NewsApp.getTimeString(bodyitem.viewtime));
                }
                if (bodyitem.title != null) {
                    newsTitle.setText(bodyitem.title);
                }
                // share_link serves as the base URL, so relative links and images in the body
                // resolve against the article's address.
                newsBody.loadDataWithBaseURL(bodyitem.share_link, bodyitem.body, "text/html", "utf-8", null);

                // f runs 1 to 3 alongside boxlist1 to boxlist3, and box n is filled only when boxs
                // has at least n entries. With two boxes, boxlist1 and boxlist2 are filled and
                // boxlist3 is hidden. The B3 slot is requested only when there is at least one
                // box.
                int[] boxids = {R.id.boxlist1, R.id.boxlist2, R.id.boxlist3};
                int f = 1;
                if (bodyitem.boxs.length >= 1) {
                    callADS(f);
                }
                for (int boxid : boxids) {
                    if (bodyitem.boxs.length >= f) {
                        addBox(boxid, bodyitem.boxs[f - 1]);
                    } else {
                        hideBox(boxid);
                    }
                    f++;
                }

                newsPanel.requestFocus();
                newsPanel.setVisibility(NestedScrollView.VISIBLE);
                // Stamps the load time, starting the window that ReLoadData checks.
                DataOverTime(true);
                addTaboola();

                // The voice field is read again from the raw JSON. If the field is missing,
                // getString throws and the exception is only logged, so the voice menu is left as
                // it was.
                try {
                    JSONObject json = new JSONObject(this_res);
                    voice = json.getString("voice");
                    Log.e("asd", "NowItem.content voice" + voice);
                    if (!voice.equals("")) {
                        // A non-empty voice URL is fetched and handled by voicelistener; an empty
                        // one tells the page through reflash_menu(false, false) that there is no
                        // speech.
                        webget.execute(voice, voicelistener);
                    } else {
                        (((ContentPage) getActivity())).reflash_menu(false, false);
                    }

                } catch (Exception e) {
                    Log.e("asd", "Exception: " + e);
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
                newsBody.loadDataWithBaseURL(BaseURL, getEmtryPage(), "text/html", "utf-8", null);
            }

        }
    }

    void hideBox(int id) {
        rootView.findViewById(id).setVisibility(View.GONE);

    }

    /**
     * A box with no items is hidden rather than shown empty. Its click listener carries the box
     * title, so clicks report which box was used.
     */
    void addBox(int id, boxItem item) {
        if (item.items.length == 0) {
            hideBox(id);
            return;
        }

        View boxView = rootView.findViewById(id);
        boxView.setVisibility(View.VISIBLE);
        TextView text = (TextView) boxView.findViewById(R.id.boxTitle);
        ListViewForScrollView listView = (ListViewForScrollView) boxView.findViewById(R.id.boxList);
        listView.setFocusable(false);
        ListItemAdapter adapter = new ListItemAdapter(rootView.getContext(), new Itemlist(item.items), "1");
        adapter.setActivity(mContentPage);
        adapter.setTitles(new String[]{PageTitle, "內容頁", item.title});
        adapter.setShowTypeOnly(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new boxClick(item.title));
        text.setText(item.title);
        text.setBackgroundResource(R.drawable.boxpage_backgound);
        text.setTextColor(getResources().getColorStateList(R.color.boxpage_title));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setPadding(8, 8, 8, 8);

    }

    weblistener voicelistener = new weblistener() {
        @Override
        public void onFinish(String res) {
            // Empty or "ERR" responses leave the voice menu unchanged, and so does a page preloaded
            // off screen: the speech belongs to the page on screen (it asks again when shown).
            if (res.length() == 0 || res.equals("") || res.startsWith("ERR") || !hint) {
                return;
            }

            // A non-empty voice value builds a Speech from this page's voice URL and the returned
            // value, and ui_update forwards each play or stop state to the page menu. Title,
            // content and type come from NowItem, and page_init hands the Speech to ContentPage.
            voiceItem voice = json.DeserializeObject(res, voiceItem.class);
            if (!voice.voice.equals("")) {
                Speech = new Speech(getActivity(), ContentItem.this.voice, voice.voice) {
                    @Override
                    protected void ui_update(String main_key, boolean play_stop) {
                        super.ui_update(main_key, play_stop);
                        (((ContentPage) getActivity())).reflash_menu(true, play_stop);
                    }
                };
                Speech.title = NowItem.title;
                Log.d("asd", "bodyitem.body" + bodyitem.body);
                Speech.content2 = NowItem.content;

                Speech.type = NowItem.type;
                (((ContentPage) getActivity())).page_init(true, Speech);


            } else {
                (((ContentPage) getActivity())).reflash_menu(false, false);
            }
        }
    };

    /**
     * Set true before a load whose finished page should receive the stored font size;
     * onPageFinished clears it when it consumes it.
     */
    boolean loadDataWithBaseURL = false;


    /**
     * Parses the count response. total_count goes to the like label, and the comment count shows
     * as "(n)" for 1 to 99, "(+99)" above 99 and blank otherwise. For example, 7 gives "(7)" and
     * 150 gives "(+99)". Parse errors are ignored.
     */
    weblistener fbTalkListener = new weblistener() {
        @Override
        public void onFinish(String res) {
            Log.d("fb", res);
            if (res.startsWith("ERR") || res == "") {
                return;
            }
            try {
                loadDataWithBaseURL = true;
                fbItem mFb = json.DeserializeObject(res, fbItem.class);
                ((TextView) rootView.findViewById(R.id.newsFacebookLikeValue)).setText(String.valueOf(mFb.total_count));
                TextView fbTalkCount = (TextView) rootView.findViewById(R.id.newsFBTalkCount);
                if (mFb.commentsbox_count > 99) {
                    fbTalkCount.setText("(+99)");
                } else if (mFb.commentsbox_count > 0) {
                    fbTalkCount.setText(String.format("(%d)", mFb.commentsbox_count));
                } else {
                    fbTalkCount.setText("");
                }
            } catch (Exception e) {
            }
        }
    };

    WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {

        }
    };
    WebViewClient mWebViewClient = new WebViewClient() {

        // Stops the refresh spinner; onPageFinished posts it with a delay.
        Runnable finished = new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        };

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d("fb", "onReceivedError");
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("asd", "url: " + url);
            if (url.indexOf("img.example") != -1) {
                mScaleImage = new ScaleImage(rootView.getContext(), url);
            } else {
                try {
                    ChromeCustomTabsHelper.openUrlWithChromeCustomTabs(ContentItem.this.getActivity(), url);
                } catch (Exception e) {
                }
            }
            return true;
        }

        // Records that the last finished load applied the font size; the next finish without a
        // pending flag only resets it.
        boolean setFontSizeEND = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            // The font script runs only after the page has finished, so that the page's showSmall,
            // showMid and showBig functions are the ones called. The stored size defaults to mid.
            if (loadDataWithBaseURL) {
                setFontSizeEND = true;
                loadDataWithBaseURL = false;
                setFontSize(mSetting.getFontSize(R.id.tab_fontsize_mid));
                Log.d("fb", "onPageFinished.setFontSize");
            } else if (setFontSizeEND) {
                setFontSizeEND = false;
                Log.d("fb", "onPageFinished.setFontSizeEND");
            }
            Log.d("fb", "onPageFinished");
            // Removing the runnable before posting it restarts the delay, so several finishes in a
            // row stop the spinner once, 2 seconds after the last one.
            mSwipeRefreshLayout.removeCallbacks(finished);
            mSwipeRefreshLayout.postDelayed(finished, 2000);
            // The threshold is the WebView height minus the window height plus 1000; a 5000-pixel
            // page in a 1800-pixel window gives 4200.
            article = (view.getHeight() - mContentPage.WindowHeight) + 1000;//內容啟動第三個位置
            super.onPageFinished(view, url);
        }
    };

    /**
     * Compares the screen y of newsTopLine at the first down or move with its y on release. If the
     * content moved down the share bar shows, and if it moved up the bar hides; for example, 300
     * then 180 gives dy -120, which hides it. Returning false lets the scroll view still handle
     * the touch.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        int[] location = new int[2];
        boolean move = false;
        int y1 = 0;


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    newsTopLine.getLocationOnScreen(location);
                    y1 = location[1];
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!move) {
                        newsTopLine.getLocationOnScreen(location);
                        y1 = location[1];
                        move = true;
                        Log.d("fb", "DOWN(" + String.valueOf(y1) + ")");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    move = false;
                    newsTopLine.getLocationOnScreen(location);
                    int dy = location[1] - y1;
                    if (dy > 0) {
                        mContentPage.showShareBar();
                    } else if (dy < 0) {
                        mContentPage.hideShareBar();
                    }
                    triggerCheckSlotThree();
                    break;
                default:
            }
            return false;
        }
    };
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            // Nothing is handled until RealLazyLoad has built the views.
            if (!isLoaded) return;
            String 事件種類 = mIntent.getAction();
            switch (事件種類) {
                case "FontSize":
                    // Only "small", "mid" and "big" change the size; any other value is ignored.
                    String 選擇大小 = mIntent.getStringExtra("ADJ");
                    Log.d("fb", "receive:" + 選擇大小);
                    if (選擇大小.equals("small")) {
                        setFontSize(R.id.tab_fontsize_small);
                    } else if (選擇大小.equals("mid")) {
                        setFontSize(R.id.tab_fontsize_mid);
                    } else if (選擇大小.equals("big")) {
                        setFontSize(R.id.tab_fontsize_big);
                    }
                    break;
                case "ReloadWebView":
                    // The stored body is reloaded with "?reload_page" appended only when this page
                    // is not the one being shown and its ContentNo is in the ViewPage list. For
                    // example, NowPage 3 with ContentNo 2 and a list containing 2 reloads. An
                    // empty or unparsable ViewPage keeps the default viewpageList.
                    int ShowPage = mIntent.getIntExtra("NowPage", ContentNo);
                    String ViewPage = mIntent.getStringExtra("ViewPage");
                    viewpageList pageitem = new viewpageList();
                    Log.d("fb", "ReloadWebView:" + ViewPage);
                    if (!ViewPage.equals("")) {
                        try {
                            pageitem = json.DeserializeObject(ViewPage, viewpageList.class);
                        } catch (Exception e) {

                        }
                    }
                    Log.d("fb", String.format("ShowPage: %d, ThisPage: %d", ShowPage, ContentNo));
                    if (bodyitem != null && newsBody != null && ContentNo != ShowPage && pageitem.data.contains(ContentNo)) {
                        Log.d("reload_msg", String.format("ReloadWebView: %s", bodyitem.title));
                        loadDataWithBaseURL = true;
                        newsBody.loadDataWithBaseURL(String.format("%s?reload_page", bodyitem.share_link), bodyitem.body, "text/html", "utf-8", null);
                    }
                    break;
            }
        }
    };
    /**
     * Every ad view created by callADS, so that onPause, onResume and onDestroy can pause, resume
     * and destroy them.
     */
    private ArrayList<AdManagerAdView> adslist = new ArrayList<>();

    /**
     * Exposed to the page's JavaScript under the name "ltn"; log writes the page's messages to
     * logcat.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void log(String str) {
            Log.d("fb", str);
        }

        @JavascriptInterface
        public void resize(final float height) {

        }
    }

    /**
     * Maps a font-size id to the page's script function, and any unknown id falls back to mid.
     */
    void setFontSize(final int font_id) {
        if (font_id == R.id.tab_fontsize_mid) {
            newsBody.loadUrl("javascript:showMid();");
        } else if (font_id == R.id.tab_fontsize_big) {
            newsBody.loadUrl("javascript:showBig();");
        } else if (font_id == R.id.tab_fontsize_small) {
            newsBody.loadUrl("javascript:showSmall();");
        } else {
            newsBody.loadUrl("javascript:showMid();");
        }
    }


    /**
     * Read from the arguments and forwarded on box clicks.
     */
    int IsGCM = 0;

    /**
     * A page that was never loaded has nothing to pause. Otherwise the ads pause, the pending
     * delayRun is dropped and the stored body is reloaded with "?reload_page" appended, without a
     * new fetch and with the font flag set.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isLoaded) {
            show_log("onPause: false");
            return;
        }
        show_log("onPause: true");

        for (AdManagerAdView view : adslist) {
            if (view != null) {
                view.pause();
            }
        }

        handler.removeCallbacks(delayRun);
        if (bodyitem != null && newsBody != null) {
            Log.d("reload_msg", String.format("onPause: %s", bodyitem.title));
            loadDataWithBaseURL = true;
            newsBody.loadDataWithBaseURL(String.format("%s?reload_page", bodyitem.share_link), bodyitem.body, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isLoaded) {
            show_log("onResume: true");
            ReLoadData();
            for (AdManagerAdView view : adslist) {
                if (view != null) {
                    view.resume();
                }
            }
        } else {
            show_log("onResume: false");
        }
    }


    /**
     * Lazy-load state: isViewCreated is set once the layout is inflated, isUIVisible follows the
     * visibility hint, and isLoaded is set once in RealLazyLoad and never cleared.
     */
    private boolean isViewCreated = false;
    private boolean isUIVisible = false;
    private boolean isLoaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) { // UI可視
            isUIVisible = true;
            show_log("setUserVisibleHint: true");
            LazyLoad();
        } else {
            isUIVisible = false;
            show_log("setUserVisibleHint: false");
        }

        Log.d("asd", "run:postDelayed~~~~~" + voice);
        if (isVisibleToUser) {
            hint = true;
            if (!this_res.equals("")) {
                onpost();
            }
        } else {
            hint = false;
        }
    }

    /**
     * reloaddata true always restamps and returns true. Otherwise the first call, or any call more
     * than 180000 ms (3 minutes) after the stamp, restamps and returns true, and any other call
     * returns false. With a stamp at 0 s, a call at 120 s gives false and a call at 200 s gives
     * true and moves the stamp.
     */
    boolean DataOverTime(boolean reloaddata) {
        Timestamp NowTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
        if (reloaddata) {
            dataTime = NowTime;
            return true;
        }
        if (dataTime == null) {
            dataTime = NowTime;
            return true;
        } else {
            long dt = NowTime.getTime() - dataTime.getTime();
            long tt = 180000;
            Log.d("fb", String.format("ContentItem, dt=%d, tt=%d", dt, tt));

            if (dt > tt) {
                dataTime = NowTime;
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the application context, where onCreateView registered both receivers.
        getActivity().getApplicationContext().unregisterReceiver(mBroadcast);
        getActivity().getApplicationContext().unregisterReceiver(PreLoadBroadcast);
        for (AdManagerAdView view : adslist) {
            if (view != null) {
                view.destroy();
            }
        }
    }


    private void callOneADS() {
        LinearLayout b2_layout = (LinearLayout) rootView.findViewById(R.id.ad_page_B2);
    }

    /**
     * Requests slots B1 and B2 when the view is created.
     */
    private void callADS() {
        callADS(0);
    }

    /**
     * f == 0 requests slots B1 and B2; any other value requests only B3. Every view in a slot is
     * in adslist so onPause, onResume and onDestroy can reach it.
     */
    private void callADS(int f) {
        // Held weakly so the inline ad width is read only while the activity is still alive.
        WeakReference<Context> mContext = new WeakReference<Context>(getActivity());
        ArrayList<dfpShowItem> dfpItems = new ArrayList<>();
        if (f == 0) {
            dfpItems.add(new dfpShowItem(R.id.ad_page_B1, "B1", NowItem.type));
            dfpItems.add(new dfpShowItem(R.id.ad_page_B2, "B2", NowItem.type));
        } else {
            dfpItems.add(new dfpShowItem(R.id.ad_page_B3, "B3", NowItem.type));
        }

        // Targeting values come from preferences and are empty strings when unset.
        String ltn_gender = PrefConstant.getString(getActivity(), "user_sex", "");
        String ltn_age = PrefConstant.getString(getActivity(), "user_age_range", "");
        String ltn_location = PrefConstant.getString(getActivity(), "user_address", "");

        // One request, carrying the article's shared link as content URL, serves every slot in
        // this call.
        AdManagerAdRequest adRequest = new AdManagerAdRequest
                .Builder()
                .setContentUrl(NowItem.fbshared)
                .addCustomTargeting("APPH1", NowItem.type)
                .addCustomTargeting("ltn_age", ltn_age)
                .addCustomTargeting("ltn_gender", ltn_gender)
                .addCustomTargeting("ltn_location", ltn_location)
                .build();

        for (dfpShowItem dfp : dfpItems) {
            LinearLayout ad_layout = (LinearLayout) rootView.findViewById(dfp.LayoutID);
            // A slot is filled only when its onoff is 1; otherwise its layout is hidden.
            if (dfp.item.onoff == 1) {
                Log.d("fb", "ON:" + dfp.item.unit_id);
                ad_layout.setVisibility(View.VISIBLE);
                AdManagerAdView mPublisherAdView = new AdManagerAdView(rootView.getContext());
                mPublisherAdView.setFocusable(false);
                mPublisherAdView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                // onpost runs again each time the page is shown: the slot keeps one ad, and the ad
                // it replaces is destroyed and leaves adslist.
                if (ad_layout.getChildCount() > 0) {
                    AdManagerAdView replaced = (AdManagerAdView) ad_layout.getChildAt(0);
                    adslist.remove(replaced);
                    replaced.destroy();
                }
                ad_layout.removeAllViews();
                ad_layout.addView(mPublisherAdView);
                // The sizes offered are the inline window width, when the activity is still
                // available, plus FLUID.
                AdSizeCollection adSize = new AdSizeCollection();
                if (mContext.get() != null) {
                    adSize.add(NewsApp.getWindowWidthSizeInline((Activity) mContext.get()));
                }
                adSize.add(AdSize.FLUID);
                mPublisherAdView.setAdSizes(adSize.toArray());
                mPublisherAdView.setAdUnitId(dfp.item.unit_id);
                mPublisherAdView.setAdListener(new ContentAdListener(ad_layout, mPublisherAdView));
                mPublisherAdView.loadAd(adRequest);
                adslist.add(mPublisherAdView);


            } else {
                Log.d("fb", "OFF:" + dfp.item.unit_id + "," + NowItem.type);
                ad_layout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Broadcasts the click with the box title as area, then starts the adapter's intent for the
     * item; when the adapter gives no intent, nothing more happens. The extras pass on this page's
     * context, and PageStep + 1 places the next page one step deeper.
     */
    private class boxClick implements AdapterView.OnItemClickListener {
        String boxTitle;

        public boxClick(String _boxTitle) {
            boxTitle = _boxTitle;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListItemAdapter adapter = (ListItemAdapter) parent.getAdapter();
            send_click(boxTitle);
            Intent intent = adapter.getIntent(position);
            if (intent == null) return;
            intent.putExtra("click_title", click_title);
            intent.putExtra("CateName", CateName);
            intent.putExtra("ChannelName", ChannelName);
            intent.putExtra("IsGCM", IsGCM);
            intent.putExtra("PageTitle", PageTitle);
            intent.putExtra("PageStep", PageStep + 1);
            intent.putExtra("t1", "內容頁");
            intent.putExtra("t2", boxTitle);
            Log.d("asd", "contentIten: click");
            startActivity(intent);
        }
    }

    /**
     * The list entry parsed from the "ContentItem" argument JSON; show_log and CreateView parse it
     * again on every call.
     */
    listItem NowItem;

    /**
     * Reports a click area by broadcast.
     */
    void send_click(String area) {
        Intent mIntent = new Intent("com.raltaza.news.ContentItemSendClick");
        mIntent.putExtra("area", area);
        rootView.getContext().sendBroadcast(mIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.contentitem, container, false);
            show_log("onCreateView");
            isViewCreated = true;

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("FontSize");
            intentFilter.addAction("ReloadWebView");
            ContextCompat.registerReceiver(getActivity().getApplicationContext(), mBroadcast, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("com.raltaza.news.ContentPage.CallPreload");
            ContextCompat.registerReceiver(getActivity().getApplicationContext(), PreLoadBroadcast, mFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            LazyLoad();
        }
        return rootView;
    }

    /**
     * Loads this page ahead of being shown when the broadcast names its ContentNo, with both sides
     * defaulting to 0; the isLoaded check in RealLazyLoad makes repeated broadcasts do nothing.
     */
    private BroadcastReceiver PreLoadBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            int PageNo = mIntent.getIntExtra("ContentNo", 0);
            show_log(String.format("onReceive:%s", PageNo));
            if (getArguments().getInt("ContentNo", 0) == PageNo) {
                RealLazyLoad();
            }
        }
    };

    /**
     * Besides logging, re-reads every argument except click_title and parses NowItem again, so
     * these fields are set even before CreateView runs.
     */
    void show_log(String msg) {
        Bundle bundle = getArguments();
        String nextItemJsonStr = bundle.getString("ContentItem");
        PageStep = bundle.getInt("PageStep", 0);
        CateName = bundle.getString("CateName");
        ChannelName = bundle.getString("ChannelName");
        PageTitle = bundle.getString("PageTitle");
        IsGCM = bundle.getInt("IsGCM", 0);
        ContentNo = bundle.getInt("ContentNo", 0);
        NowItem = json.DeserializeObject(nextItemJsonStr, listItem.class);
        Log.d("content_fragment_show", String.format("ChannelName=%s PageStep=%s CateName=%s PageTitle=%s ContentNo=%s msg=%s", ChannelName, PageStep, CateName, PageTitle, ContentNo, msg));
    }

    void LazyLoad() {
        if (!isUIVisible) {
            show_log("LazyLoad: UIVisible=false");
            return;
        } else {
            RealLazyLoad();
        }
    }

    /**
     * isLoaded is set before any work, so a call made again during loading returns early.
     * CreateView must come before LoadData, because LoadData uses the mSwipeRefreshLayout that
     * CreateView looks up.
     */
    void RealLazyLoad() {
        show_log("RealLazyLoad");
        if (!isViewCreated) {
            show_log("RealLazyLoad: not ViewCreated=false");
            return;
        }
        if (isLoaded) {
            show_log("RealLazyLoad: IsLoadData=true");
            return;
        }
        isLoaded = true;
        show_log("RealLazyLoad: CreateView");
        CreateView();
        show_log("RealLazyLoad: LoadData");
        LoadData();
    }

    /**
     * Posted to the refresh layout, so the spinner is set on the UI thread after layout;
     * NowItem.content is the URL fetched, and the result goes to listener.
     */
    void LoadData() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                Log.d("asd", "NowItem.content: "+NowItem.content);
                webget.execute(NowItem.content, listener);
            }
        });
    }

    /**
     * No new fetch while one is in flight (the spinner is still showing) or within three minutes
     * of the last load.
     */
    void ReLoadData() {
        if (!isLoaded) return;
        //回來要去比較時間
        if (!mSwipeRefreshLayout.isRefreshing() && DataOverTime(false)) {
            LoadData();
        }
    }

    /**
     * The fragment must be hosted by ContentPage, because the view context is cast to it.
     * NowItem's title and time are shown at once, while the panel stays hidden until onpost shows
     * it.
     */
    void CreateView() {
        mode = Config.getconfig("slot_appear_mode_V3");
        mContentPage = (ContentPage) rootView.getContext();
        if (mSetting == null) {
            mSetting = new settingItem(mContentPage);
        }

        Bundle bundle = getArguments();
        String nextItemJsonStr = bundle.getString("ContentItem");
        PageStep = bundle.getInt("PageStep", 0);
        click_title = bundle.getString("click_title");
        CateName = bundle.getString("CateName");
        ChannelName = bundle.getString("ChannelName");
        PageTitle = bundle.getString("PageTitle");
        IsGCM = bundle.getInt("IsGCM", 0);
        ContentNo = bundle.getInt("ContentNo", 0);
        NowItem = json.DeserializeObject(nextItemJsonStr, listItem.class);

        newsPanel = (NestedScrollView) rootView.findViewById(R.id.newsPanel);
        newsPanel.setVisibility(View.GONE);
        newsPanel.setOnTouchListener(mOnTouchListener);
        newsTime = (TextView) rootView.findViewById(R.id.newsTime);
        newsTime.setText(NewsApp.getTimeString(NowItem.viewtime));
        newsLine = (LinearLayout) rootView.findViewById(R.id.newsLine);
        newsTitle = (TextView) rootView.findViewById(R.id.newsTitle);
        fbTalk = (ImageView) rootView.findViewById(R.id.newsFBTalk);
        // Opens ContentWebview on the "fbcomments" URL with the article's shared link added as the
        // url query parameter.
        fbTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_click("我要留言");
                Intent nextIntent = new Intent(mContentPage, ContentWebview.class);
                nextIntent.putExtra("ChannelName", ChannelName);
                nextIntent.putExtra("targetURL", Uri.parse(NewsApp.getURLs("fbcomments")).buildUpon().appendQueryParameter("url", NowItem.fbshared).build().toString());
                startActivity(nextIntent);
            }
        });
        newsTitle.setText(NowItem.title);
        newsTopLine = (LinearLayout) rootView.findViewById(R.id.newsTopLine);
        newsBody = (WebView) rootView.findViewById(R.id.newsBody);

        // Registers the WebView with the Mobile Ads SDK.
        MobileAds.registerWebView(newsBody);

        // Appends the app version to the WebView's user agent.
        String AgentString = newsBody.getSettings().getUserAgentString();
        AgentString += " com.ltn.news/" + NewsApp.versionName + "." + NewsApp.versionCode;
        Log.e("asd", "AgentString: " + AgentString);
        newsBody.getSettings().setUserAgentString(AgentString);
        newsBody.setFocusable(false);
        WebSettings webSettings = newsBody.getSettings();
        // JavaScript must stay on, because the font-size scripts and the "ltn" interface depend on
        // it. The cache is bypassed for every load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        newsBody.addJavascriptInterface(new WebAppInterface(rootView.getContext()), "ltn");

        newsBody.setWebViewClient(mWebViewClient);
        newsBody.setWebChromeClient(mWebChromeClient);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        setSharePanel();
        callADS();
    }

    /**
     * Runs at most once per fragment, and only when the "taboola_enable" config is "ON". It builds
     * a classic unit for the article URL, adds it to taboola_view and fetches its content.
     */
    void addTaboola() {
        if (show_taboola) return;
        show_taboola = true;

        String switch_str = NewsApp.getConfig("taboola_enable");
        if (switch_str.equals("ON")) {
            Log.d("taboola", NowItem.fbshared);
            TBLClassicUnit unit = Taboola.getClassicPage(
                    NowItem.fbshared,
                    "article"
            ).build(
                    getContext(),
                    "Mobile Below Article Thumbnails",
                    "alternating-thumbnails-a",
                    2,
                    new TBLClassicListener() {
                        @Override
                        public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean organic, String customData) {
                            Log.d("taboola", placementName);
                            return super.onItemClick(placementName, itemId, clickUrl, organic, customData);
                        }

                        @Override
                        public void onAdReceiveSuccess() {
                            super.onAdReceiveSuccess();
                            Log.d("taboola", "onAdReceiveSuccess");

                        }

                        @Override
                        public void onAdReceiveFail(String errorMsg) {
                            super.onAdReceiveFail(errorMsg);
                            Log.d("taboola", "onAdReceiveFail: " + errorMsg);
                        }
                    });

            unit.setUnitExtraProperties(new HashMap<String, String>() {
                {
                    put("enableHorizontalScroll", "true");
                }
            });
            unit.setTargetType("mix");

            LinearLayout view = (LinearLayout) rootView.findViewById(R.id.taboola_view);
            view.addView(unit);
            unit.fetchContent();
        }
    }

    String click_title = "";

    /**
     * Broadcasts ContentItemActive with the main key, type and PageStep once the scroll passes the
     * threshold: one window height in "page" mode, or article in "bot" mode. With a WindowHeight
     * of 1800, a scrollY of 2000 sends in "page" mode. It is called on every touch release, so it
     * can send more than once.
     */
    void triggerCheckSlotThree() {
        if (bodyitem == null) return;
        if (mode.equals("page")) {
            if (newsPanel.getScrollY() > mContentPage.WindowHeight) {
                Intent nextIntent = new Intent("ContentItemActive");
                Log.d("asd", "bodyitem.main_key" + bodyitem.main_key);
                nextIntent.putExtra("MainKey", bodyitem.main_key);
                nextIntent.putExtra("type", bodyitem.type);
                nextIntent.putExtra("PageStep", PageStep);
                rootView.getContext().sendBroadcast(nextIntent);
            }
        } else if (mode.equals("bot")) {
            if (newsPanel.getScrollY() > article) {
                Intent nextIntent = new Intent("ContentItemActive");
                Log.d("asd", "bodyitem.main_key" + bodyitem.main_key);
                nextIntent.putExtra("MainKey", bodyitem.main_key);
                nextIntent.putExtra("type", bodyitem.type);
                nextIntent.putExtra("PageStep", PageStep);
                rootView.getContext().sendBroadcast(nextIntent);
            }
        }


    }

    /**
     * Guards addTaboola so the unit is added once.
     */
    boolean show_taboola = false;

    /**
     * The three share buttons share one listener, which broadcasts the clicked view's id and
     * PageStep as ContentItemShare.
     */
    void setSharePanel() {
        View.OnClickListener shareClick = new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                Intent nextIntent = new Intent("ContentItemShare");
                nextIntent.putExtra("ShareId", mView.getId());
                nextIntent.putExtra("PageStep", PageStep);
                rootView.getContext().sendBroadcast(nextIntent);
            }
        };
        int[] ids = new int[]{R.id.tab_share_twitter, R.id.tab_share_fb_top, R.id.tab_share_line_top};
        for (int id : ids) {
            ImageView mImageView = (ImageView) rootView.findViewById(id);
            mImageView.setOnClickListener(shareClick);
        }
    }

    /**
     * A blank page with a 200-pixel line and a fixed, non-zoomable viewport, shown while a
     * response is empty, an error, or fails to parse.
     */
    private String getEmtryPage() {
        return "<!DOCTYPE HTML><html><head><title>loadingpage</title><meta charset='utf-8'><meta name='viewport' content='width=device-width, initial-scale=1.0, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0' /></head><body><div style='line-height: 200px;'>&nbsp;</div></body></html>";
    }
}
