/*
 * Runs a news search screen. onCreate sets up the toolbar, requests a banner ad and fetches hot
 * keywords. When that request finishes, a SearchForm dialog opens and lists any keywords. A typed
 * or tapped keyword becomes a search URL. showResult then fetches that URL into the list, where
 * the first box's items are shown, or shows a no-results message naming the query. Voice input
 * goes from the dialog's button to callSpeech and returns through onActivityResult into the
 * dialog. Cancelling the dialog finishes the activity. t2 holds the current query and NowCateItem
 * holds the URL that pull-to-refresh fetches again.
 */
package com.raltaza.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.raltaza.tools.CollectForm;
import com.raltaza.tools.ContentAdListener;
import com.raltaza.tools.DFPFullPage;
import com.raltaza.tools.ToastUtil;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;

import java.util.ArrayList;

public class SearchPage extends BaseActivity {
    int CateItemNo;
    String CateName;
    String CateTitle;
    String ChannelName;
    View rootView;
    DFPFullPage mDialog;
    private Toolbar mToolbar;
    TextView ToolbarTitleView;
    ActionBar bar;
    LinearLayout mAdViewLayout_new;
    RelativeLayout ad_r33;
    ImageView iv_clear;
    AdManagerAdView mAdView;
    String ContentList;
    /**
     * Hot keywords from the keyword request; stays null when that request returns an error, and
     * setKeyWordList then hides the keyword panel.
     */
    String[] keywordList;
    /**
     * onCreate sets PageTitle and t1 to the search title and t3 to empty; showPage sets t2 to the
     * query, which feeds the no-data message and the extras passed to detail screens.
     */
    String PageTitle, t1, t2, t3;
    ListItemAdapter da;
    /**
     * Created by showAdd, so it is null until the keyword request completes; most speech callbacks
     * check it before use.
     */
    SearchForm mCollectForm;
    /**
     * Built by showResult; its url is fetched for the first load and for every swipe refresh, and
     * itemClick reads its title.
     */
    cateItem NowCateItem;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    ListView listView;
    /**
     * Parses the hot-keyword response as a JSON array of strings; an "ERR"-prefixed response
     * leaves keywordList as it was.
     */
    weblistener Keywordlistener = new weblistener() {
        public void onFinish(String responseData) {
            if (!responseData.startsWith("ERR") && responseData != "") {
                keywordList = json.DeserializeObject(responseData, String[].class);
            }
            // Runs on every completion, including errors, so the search form opens even when the
            // hot-keyword request fails. onCreate opens it through this call, unless the user has
            // already left the screen.
            if (isFinishing()) return;
            showAdd();
        }
    };
    /**
     * Result handler: stops the refresh spinner first so it ends on every outcome; an error
     * prefix, empty body, zero boxes or a parse exception all lead to show_nodata.
     */
    weblistener listener = new weblistener() {
        public void onFinish(String responseData) {
            mSwipeRefreshLayout.setRefreshing(false);
            Log.d("fb", "清單morepage：" + responseData);
            if (responseData.startsWith("ERR"))
                show_nodata();
            else if (responseData == "")
                show_nodata();
            else {
                ContentList = responseData;
                try {
                    //解析json
                    pageItem o = json.DeserializeObject(responseData, pageItem.class);

                    // Only the first box is shown; a response with three boxes displays boxs[0]
                    // alone.
                    if (o.boxs.length >= 1) {
                        // A new adapter replaces the old one on every fetch, so a refresh redraws
                        // rows from the latest response.
                        da = new ListItemAdapter(SearchPage.this, new Itemlist(o.boxs[0].items), "1");
                        da.setActivity(SearchPage.this);
                        String[] tss = {PageTitle, t1, t2};
                        da.setTitles(tss);
                        listView.setAdapter(da);
                        // Hidden again because an earlier search on this screen may have made it
                        // visible.
                        findViewById(R.id.no_data).setVisibility(View.GONE);
                    } else
                        show_nodata();
                } catch (Exception ex) {
                    show_nodata();
                    Log.d("fb", "json 解析失敗");
                }
            }
        }
    };

    /**
     * Fills the no-data text with the current query t2 and shows it, leaving any adapter already
     * on the list in place.
     */
    void show_nodata() {
        TextView tv = findViewById(R.id.no_data);
        tv.setText(String.format("很抱歉，我們目前沒有任何符合「%s」的搜尋結果，請嘗試搜尋其他關鍵字。", t2));
        findViewById(R.id.no_data).setVisibility(View.VISIBLE);
    }

    /**
     * The adapter builds the intent for a row; null means the row opens nothing. Request code 1
     * lets onActivityResult redraw the list on return.
     */
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            ListItemAdapter listItemAdapter = (ListItemAdapter) parent.getAdapter();
            Intent intent = listItemAdapter.getIntent(position);
            if (intent == null) return;
            intent.putExtra("CateName", NowCateItem.title);
            intent.putExtra("ChannelName", ChannelName);
            intent.putExtra("PageTitle", PageTitle);
            intent.putExtra("t1", t1);
            intent.putExtra("t2", t2);

            startActivityForResult(intent, 1);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from itemClick and code 2 from callSpeech; any other code is ignored.
        if (requestCode == 1) {
            if (da != null) da.notifyDataSetChanged();
        } else if (requestCode == 2) {

            if (resultCode == RESULT_OK) {
                // Only the first, most probable match is used; a cancelled or failed recognition
                // passes "" so endSpeech restores the hint without changing the typed text.
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String mostProbable = matches.get(0);
                if (mCollectForm != null) {
                    mCollectForm.endSpeech(mostProbable);
                }
            } else {
                if (mCollectForm != null) mCollectForm.endSpeech("");
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morepage);
        // Called right after setContentView because it looks up ad views in the morepage layout;
        // "list" becomes the ad targeting value.
        callADS("list");
        mToolbar = findViewById(R.id.toolbar);
        ToolbarTitleView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        // Channel name, page title and t1 all share the same fixed title.
        ChannelName = PageTitle = t1 = "新聞搜尋";
        t3 = "";
        ToolbarTitleView.setText("新聞搜尋");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_drawer);

        bar = getSupportActionBar();
        // The home button is handled in onOptionsItemSelected, which finishes with RESULT_OK.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setTitle("");

        NewsApp.send_view(this, "搜尋");

        //找熱門關鍵字出來
        webget.execute(NewsApp.getURLs("hotkeywords"), Keywordlistener);
    }

    /**
     * Builds a cateItem from the item's content URL and rewires the list and swipe-refresh views
     * on each call, so repeated searches reuse the same views. The posted runnable runs after
     * layout so the spinner can show, then starts the first fetch; pull-to-refresh fetches the
     * same URL.
     */
    void showResult(listItem item) {
        // Reports the URL and title to NewsApp before loading.
        NewsApp.sendBigData(item.content, item.getTitle());
        try {
            //顯示單獨連結
            NowCateItem = new cateItem();
            NowCateItem.url = item.content;
            NowCateItem.title = ChannelName;
            NowCateItem.alias = ChannelName;
            NowCateItem.type = "list";
            NowCateItem.theme = "";

            listView = findViewById(R.id.listView);
            listView.setOnItemClickListener(itemClick);
            mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    webget.execute(NowCateItem.url, listener);
                }
            });
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    webget.execute(NowCateItem.url, listener);
                }
            });

        } catch (Exception ex) {
            // Failures here are only logged; the result area stays as it was.
            Log.d("fb", "MorePage:" + ex.getMessage());
        }
    }

    SpeechRecognizer mSpeechRecognizer;

    /**
     * Destroys any previous recognizer so only one is live, then creates a new one whose listener
     * forwards ready, level, result and error events to the search form.
     */
    void setSpeech() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
        }
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                if (mCollectForm != null) mCollectForm.startSpeech();
                Log.d("fb:speech", "onReadyForSpeech");
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.d("fb:speech", "onBeginningOfSpeech");
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                Log.d("fb:speech", "onRmsChanged");
                // The level is cast to int against a progress bar of max 10; for example 6.7 shows
                // as 6, and ProgressBar clamps values outside 0 to 10.
                mCollectForm.stepSpeech(rmsdB);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                Log.d("fb:speech", "onBufferReceived");
            }

            @Override
            public void onEndOfSpeech() {
                Log.d("fb:speech", "onEndOfSpeech");
            }

            @Override
            public void onError(int error) {
                if (mCollectForm != null) mCollectForm.endSpeech("");
                Log.d("fb:speech", String.format("onError, %d", error));
            }

            @Override
            public void onResults(Bundle results) {
                // Only the first recognition candidate is logged and passed on.
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                Log.d("fb:speech", String.format("onResults, %s", matches.get(0)));
                if (mCollectForm != null) mCollectForm.endSpeech(matches.get(0));
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                Log.d("fb:speech", "onPartialResults");
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                Log.d("fb:speech", "onEvent");
            }
        });

    }

    /**
     * Search dialog with a keyword list, voice button and sound-level bar. The voice button sends
     * the "CALL_SPEECH" sentinel through onDialogYes, so the listener must tell it apart from
     * typed text; tapping a keyword sends the keyword itself.
     */
    public class SearchForm extends CollectForm {

        public SearchForm(Context _Context, CollectFormListener _mCollectFormListener) {
            // The super call receives the layout, title, hint, confirm and cancel labels; the
            // listener is also kept here for the voice and keyword handlers.
            super(_Context, R.layout.searchform, "新聞搜尋", "輸入新聞關鍵字", "搜尋", "取消", _mCollectFormListener);
            mCollectFormListener = _mCollectFormListener;
            mContext = _Context;
            btnVoice = (ImageButton) findViewById(R.id.dialogVoice);
            btnVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCollectFormListener != null)
                        mCollectFormListener.onDialogYes("CALL_SPEECH");
                }
            });
            mListViewForScrollView = (ListView) findViewById(R.id.boxList);
            mListViewForScrollView.setOnItemClickListener(keywordClick);
            mLinearLayout = (LinearLayout) findViewById(R.id.keywordpanel);
            // The keyword panel stays hidden until setKeyWordList receives a non-null list.
            mLinearLayout.setVisibility(View.GONE);
            mProgressBar = (ProgressBar) findViewById(R.id.soundstep);
            mProgressBar.setIndeterminate(false);
            // A max of 10 sets the range that stepSpeech values are shown against.
            mProgressBar.setMax(10);
            am = AnimationUtils.loadAnimation(mContext, R.anim.speech_scale);
            blink = AnimationUtils.loadAnimation(mContext, R.anim.speech_blink);
        }

        /**
         * Null hides the panel; an empty array shows the panel with no rows.
         */
        public void setKeyWordList(String[] keywordList) {
            if (keywordList != null) {
                mLinearLayout.setVisibility(View.VISIBLE);
                mListViewForScrollView.setAdapter(new ArrayAdapter<>(mContext, R.layout.search_form_item, keywordList));
            } else {
                mLinearLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBackPressed() {
            if (mCollectFormListener != null) mCollectFormListener.onDialogNo();
        }

        Animation am;
        Animation blink;
        ProgressBar mProgressBar;
        LinearLayout mLinearLayout;
        Context mContext;
        CollectFormListener mCollectFormListener;
        ListView mListViewForScrollView;
        ImageButton btnVoice;
        AdapterView.OnItemClickListener keywordClick = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ArrayAdapter ad = (ArrayAdapter) parent.getAdapter();
                if (mCollectFormListener != null)
                    mCollectFormListener.onDialogYes((String) ad.getItem(position));
            }
        };

        /**
         * Swaps the hint, starts the scale animation on the button and the blink on the message
         * view, and shows the level bar; endSpeech undoes each of these.
         */
        public void startSpeech() {
            super.setTextHint("請說...");
            btnVoice.startAnimation(am);
            MessageView.startAnimation(blink);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        public void stepSpeech(float step) {
            mProgressBar.setProgress((int) step);
        }

        public void endSpeech(String text) {
            // Passing "" leaves the field's text as is; any other text replaces it with the
            // recognized phrase.
            if (text != "") super.setText(text);
            super.setTextHint("輸入新聞關鍵字");
            btnVoice.clearAnimation();
            MessageView.clearAnimation();
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the system recognition activity with the free-form model; the result returns through
     * onActivityResult with code 2. If launching throws, the error is logged and a toast is shown.
     */
    void callSpeech() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "請說");

            startActivityForResult(intent, 2);
        } catch (Exception ex) {
            Log.d("fb:speech", ex.getMessage());
            ToastUtil.showToast(this, "無法使用語音輸入", Toast.LENGTH_LONG);
        }
    }


    /**
     * In-process voice input via setSpeech: web-search model, at least 2000 ms of input, 300 ms of
     * silence to finish, one result; results arrive through the RecognitionListener, not
     * onActivityResult.
     */
    void callSpeech2() {
        try {
            setSpeech();
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 2000);
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 300);
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 300);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getApplication().getPackageName());
            mSpeechRecognizer.startListening(intent);
        } catch (Exception e) {
            Log.d("fb:speech", e.getMessage());
        }
    }

    /**
     * Set true when the banner loads and false when it fails or ads are off for this slot.
     */
    boolean AdViewShow = false;

    /**
     * Reads the slot's ad config; only onoff == 1 builds the banner, places it in ad_rl and loads
     * a request targeted with APPI1 set to typeid.
     */
    void callADS(String typeid) {


        dfpShowItem item = new dfpShowItem(R.id.ad_view, "I1-bottom", "sub");
        if (item.item.onoff == 1) {
            RelativeLayout.LayoutParams adLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            mAdViewLayout_new = findViewById(R.id.ad_rl);
            mAdViewLayout_new.setVisibility(View.VISIBLE);
            mAdViewLayout_new.setLayoutParams(adLayoutParam);
            mAdViewLayout_new.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams adLayoutParam2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            ad_r33 = findViewById(R.id.ad_r33);
            ad_r33.setLayoutParams(adLayoutParam2);
            ad_r33.setVisibility(View.VISIBLE);
            ad_r33.setGravity(Gravity.CENTER);
            ad_r33.setBackgroundColor(Color.parseColor("#00000000"));

            iv_clear = findViewById(R.id.iv_clear);
            iv_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad_r33.setVisibility(View.GONE);
                }
            });
            iv_clear.setVisibility(View.GONE);


            mAdView = new AdManagerAdView(this);
            mAdView.setFocusable(false);
            mAdView.setAdUnitId(item.item.unit_id);
            mAdView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            Log.e("asdasd", "" + item.item.unit_id);
            try {
                // With no configured sizes the banner uses 320x250; otherwise it uses the
                // width-anchored size, then the configured sizes, then FLUID. Any exception falls
                // back to 320x250.
                if (item.item.adsize == null) {
                    mAdView.setAdSizes(new AdSize(320, 250));
                } else {
                    AdSizeCollection sizes =
                            new AdSizeCollection();
                    sizes.add(NewsApp.getWindowWidthSizeAnchored(getActivity()));
                    sizes.addItems(item.item.adsize);
                    sizes.add(AdSize.FLUID);

                    mAdView.setAdSizes(sizes.toArray());
                }
            } catch (Exception e) {
                mAdView.setAdSizes(new AdSize(320, 250));
            }


            // On load, the background is set after 100 ms, and 2000 ms later the close icon is
            // hidden if the banner is at least 250 tall. On failure the container is hidden.
            mAdView.setAdListener(new ContentAdListener(mAdViewLayout_new, mAdView, new ContentAdListener.CallBackListener() {
                @Override
                public void onDialogYes() {
                    AdViewShow = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {


                            Log.e("asdasd", "onAdLoaded: " + mAdView.getWidth());
                            Log.e("asdasd", "onAdLoaded: " + mAdView.getHeight());
                            ad_r33.setBackgroundResource(R.drawable.nav_bg);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int sh = mAdView.getHeight();
                                    if (sh >= 250) {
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
                    ad_r33.setVisibility(View.GONE);
                }
            }));
            // Clearing first ensures the container holds only this banner.
            mAdViewLayout_new.removeAllViews();
            mAdViewLayout_new.addView(mAdView);
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().addCustomTargeting("APPI1", typeid).build();
            mAdView.loadAd(adRequest);
        } else {
            Log.d("asd", "callADS: false");
            AdViewShow = false;
        }
    }

    /**
     * "CALL_SPEECH" starts voice input and keeps the dialog open. Any other value dismisses it; an
     * empty value then does nothing, and a non-empty one runs the search. Cancel finishes the
     * activity.
     */
    private void showAdd() {
        mCollectForm = new SearchForm(this, new CollectForm.CollectFormListener() {
            @Override
            public void onDialogYes(String Value) {
                if (Value.equals("CALL_SPEECH")) {
                    callSpeech();
                } else {
                    mCollectForm.dismiss();
                    if (Value.equals("")) return;
                    showPage(Value);
                }
            }

            @Override
            public void onDialogNo() {
                mCollectForm.dismiss();
                finish();
            }
        });

        mCollectForm.setKeyWordList(this.keywordList);
        mCollectForm.show();
    }

    void showPage(String Value) {
        // Appends the query as parameter k, which Uri.Builder encodes; for example "a b" becomes
        // k=a%20b.
        String url = Uri.parse(NewsApp.getURLs("search")).buildUpon().appendQueryParameter("k", Value).build().toString();

        listItem litem = new listItem();
        litem.setTitle("新聞搜尋");
        litem.content = url;
        // Set before showResult so the no-data message and detail extras use this query.
        t2 = Value;
        showResult(litem);

    }

    /**
     * Records the y position on touch down and returns false, so the view's normal touch handling
     * still runs.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        float y1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    y1 = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    event.getY();
                    break;
            }
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home sets RESULT_OK and finishes; super still runs afterwards.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // mDialog stays null unless showFullPageAdView ran, so pause, resume and destroy are
        // forwarded only then.
        if (mDialog != null) mDialog.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDialog != null) mDialog.resume();
    }

    @Override
    public void onDestroy() {
        // Releases the full-page ad, the banner and the recognizer; a recognizer destroy failure
        // is only logged, so super.onDestroy still runs.
        if (mDialog != null) mDialog.destroy();
        if (mAdView != null) mAdView.destroy();
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stopListening();
            try {
                mSpeechRecognizer.destroy();
            } catch (Exception e) {

                Log.d("fb:speech", e.getMessage());
            }
        }

        super.onDestroy();
    }

    private void showFullPageAdView() {
        // Kept in mDialog so the lifecycle methods pause, resume and destroy it.
        mDialog = new DFPFullPage(this, "sub", "H1");
    }
}
