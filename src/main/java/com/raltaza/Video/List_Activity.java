/*
 * Shows a pull-to-refresh list of video items for one channel, fetched as JSON from a URL passed
 * in the launching Intent. onCreate reads the tracking labels t1 to t3 and the target URL, builds
 * the views, then starts two separate downloads: the page items, handled by url_listener, and a
 * channel list that fills a spinner. Picking a spinner entry swaps targetURL and t3 and reloads.
 * Row clicks arrive through videoclick: a "more" row sets isMoreClick so the next response goes
 * into the current adapter instead of a new one, and video rows open ContentPage or ContentWebview
 * with the same Intent extras passed on. The spinner's adapter highlights the entry whose title
 * equals the current t3.
 */
package com.raltaza.Video;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltaza.data.Itemlist;
import com.raltaza.data.pageItem;
import com.raltaza.news.BaseActivity;
import com.raltaza.news.ContentPage;
import com.raltaza.news.ContentWebview;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.tools.NestedListView;
import com.raltaza.tools.VerticalViewPager;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;

public class List_Activity extends BaseActivity {


    /**
     * Tracking labels from the Intent, joined as "t1:t2:t3" for view events; t3 also holds the
     * current channel title and changes when another spinner entry is picked.
     */
    String t1,t2,t3;
    /**
     * URL of the list now shown; both pull-to-refresh and the spinner go through it, so a spinner
     * pick also changes what a refresh reloads.
     */
    String targetURL;
    SwipeRefreshLayout mSwipeRefreshLayout;
    NestedListView inside_listview;
    List_Adapter adapter;
    View extraview;
    VerticalViewPager extrapage;
    final String channellist_api = "http://app.videonews.example/videoapi/channellist?v=1707151";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_listview);
        click_title = getIntent().getStringExtra("click_title");
        t1 = getIntent().getStringExtra("t1");
        t2 = getIntent().getStringExtra("t2");;
        t3 = getIntent().getStringExtra("t3");;
        targetURL = getIntent().getStringExtra("targetURL");
        // init_view must run first, because load_information uses mSwipeRefreshLayout, which is
        // assigned there.
        init_view();
        load_information(targetURL);

        load_channellist();

    }
    @Override
    public void onResume(){
        super.onResume();
        // The view event is sent on every return to the foreground, not only when the activity is
        // created.
        sendEvent();
    }

    private void sendEvent(){
        // If a label extra is absent, String.format writes "null" in its slot, for example
        // "a:b:null".
        NewsApp.send_view(this,String.format("%s:%s:%s",t1,t2,t3));
        NewsApp.sendBigData(targetURL,String.format("%s:%s:%s",t1,t2,t3));
    }
    void init_view(){
        inside_listview = (NestedListView)findViewById(R.id.inside_listview);
        mSwipeRefreshLayout = (SwipeRefreshLayout ) findViewById(R.id.refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With isMoreClick false, this builds a fresh adapter from targetURL, so any rows
                // shown by a "more" click are replaced.
                load_information(targetURL);
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title_tv =toolbar.findViewById(R.id.toolbar_title);
        title_tv.setText(getIntent().getStringExtra("ChannelName"));
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        // The empty action bar title keeps the channel name from showing twice, since
        // toolbar_title already shows it.
        actionbar.setTitle("");
        setExtrapage();
    }
    void setExtrapage(){
        extraview = findViewById(R.id.extra_panel_line);
        // The panel starts hidden and unselected; the pager is given the panel view itself plus
        // the channel name, and loads its data at once.
        extraview.setVisibility(View.GONE);
        extraview.setSelected(false);
        extrapage = (VerticalViewPager)extraview.findViewById(R.id.verticalpager) ;
        extrapage.setDatasetting(extraview,getIntent().getStringExtra("ChannelName"),this);
        extrapage.setPageName("次分類");
        extrapage.loadData();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this activity, but the event still goes to super, and super's result
        // is returned.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Set by toList just before a "more" load and cleared when a successful response arrives;
     * while true, that response replaces the existing adapter's array instead of creating a new
     * adapter.
     */
    boolean isMoreClick=false;
    void load_information(String url){
        // The refresh indicator starts before every request and is stopped in url_listener.
        mSwipeRefreshLayout.setRefreshing(true);
        // The first load, refresh, spinner picks and "more" loads all share url_listener, so
        // isMoreClick is the only way their responses are told apart.
        webget.execute(url,url_listener);
    }
    String click_title="";
    weblistener url_listener = new weblistener() {
        @Override
        public void onFinish(String res) {
            // Responses that start with "ERR" or are empty are ignored, and the list keeps its
            // current items; the spinner stops either way.
            mSwipeRefreshLayout.setRefreshing(false);
            if (!res.startsWith("ERR")&&!res.isEmpty()) {
                // Only the items of the first box, boxs[0], are shown; any other boxes in the page
                // are ignored.
                pageItem newpage = json.DeserializeObject(res, pageItem.class);
                if(!isMoreClick) {
                    adapter = new List_Adapter(List_Activity.this, newpage.boxs[0].items, videoclick);
                    adapter.setActivity(List_Activity.this);
                    inside_listview.setAdapter(adapter);
                }else{
                    isMoreClick=false;
                    // The adapter object stays the same and its array is swapped, so the "more"
                    // page replaces the rows rather than adding to them.
                    adapter.listitemArr = newpage.boxs[0].items;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Both toConten(int, int) and toShare have empty bodies; rows reach only toWeb, toList and the
     * Itemlist form of toConten.
     */
    OnVideoItemClick videoclick = new OnVideoItemClick() {
        @Override
        public void toConten(int id, int position) {

        }

        @Override
        public void toWeb(String url,String title) {
            Uri uri = Uri.parse(url);
            final Intent intent = new Intent(List_Activity.this,ContentWebview.class);
            intent.putExtra("click_title",click_title);
            intent.putExtra("targetURL",uri.toString());
            // The category, channel and page title extras are copied from this activity's own
            // Intent, so the web page carries the same context.
            intent.putExtra("CateName",getIntent().getStringExtra("CateName"));
            intent.putExtra("ChannelName",getIntent().getStringExtra("ChannelName"));
            intent.putExtra("t1",t1);
            intent.putExtra("t2",t2);
            intent.putExtra("t3",t3);
            intent.putExtra("PageTitle",getIntent().getStringExtra("PageTitle"));
            startActivity(intent);
        }

        @Override
        public void toShare(int id, int position) {

        }

        @Override
        public void toList(String url,String title) {
            isMoreClick=true;
            load_information(url);
        }

        @Override
        public void toConten(Itemlist newlist, int listno,String title) {
            // The click event uses t2 from the launching Intent but the current t3, which may have
            // changed through the spinner.
            NewsApp.send_click(getContext(),getIntent().getStringExtra("t2"),"次分類",t3,"點擊");
            final Intent intent = new Intent(List_Activity.this,ContentPage.class);
            intent.putExtra("click_title",click_title);
            // The whole list goes over as a JSON string together with the tapped index, so
            // ContentPage can page through the same items starting at that one.
            intent.putExtra("ContentList", json.SerializeObject(newlist));
            intent.putExtra("ContentNo",listno);
            intent.putExtra("CateName",getIntent().getStringExtra("CateName"));
            intent.putExtra("ChannelName",getIntent().getStringExtra("ChannelName"));
            intent.putExtra("t1",getIntent().getStringExtra("t1"));
            intent.putExtra("t2",getIntent().getStringExtra("t2"));
            intent.putExtra("t3",t3);
            intent.putExtra("t4","MORE");
            intent.putExtra("PageTitle",getIntent().getStringExtra("PageTitle"));
            startActivity(intent);

        }
    };
    void load_channellist(){

        // The channel list URL comes from the app config key, not from the channellist_api field.
        final String channel_url = NewsApp.getConfig("video_channellist");
        webget.execute(channel_url, new weblistener() {
            @Override
            public void onFinish(String res) {
                Log.d("ads",channel_url);
                // A failed or empty reply leaves the spinner hidden.
                if (res.startsWith("ERR") || res.isEmpty()) return;
                final Channellist channellist=json.DeserializeObject(res, Channellist.class);
                Spinner spinner = (Spinner) findViewById(R.id.spinner);
                spinner.setVisibility(View.VISIBLE);
                // Titles are copied in box order, so spinner position i maps straight to
                // getBoxs().get(i) in the listener below.
                String[] spinnerItems = new String[channellist.getBoxs().size()];

                for (int i=0;i<channellist.getBoxs().size();i++){
                    spinnerItems[i] = channellist.getBoxs().get(i).getTitle();
                }
                MyAdapter SpinnerAdapter = new MyAdapter(List_Activity.this,android.R.layout.simple_spinner_dropdown_item,spinnerItems);
                spinner.setAdapter(SpinnerAdapter);
                // The listener is attached only when some title equals t3; if none matches, the
                // spinner still lists the channels, but picking one does nothing.
                for (int i=0;i<channellist.getBoxs().size();i++){
                    if(channellist.getBoxs().get(i).getTitle().equals(t3)) {
                        // The selection is set before the listener is attached, so this call does
                        // not itself trigger the reload.
                        spinner.setSelection(i,false);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // A pick changes the list URL and channel title, reloads with the
                                // refresh indicator, and sends a view event labelled with the new
                                // t3.
                                targetURL=channellist.getBoxs().get(position).getContent();
                                t3=channellist.getBoxs().get(position).getTitle();
                                load_information(targetURL);
                                sendEvent();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        // The first title that matches t3 wins; later duplicates are not checked.
                        break;
                    }
                }
            }
        });

    }


    /**
     * ArrayAdapter for the channel spinner whose dropdown rows compare their text with the
     * activity's live t3, so the highlight follows the current channel.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        //要傳送下來的資料清單
        String[] arrlist;
        // The entries' own text colours, taken from the first view made.
        ColorStateList textColors;

        public MyAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
            arrlist = objects;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            View mySpinner = super.getDropDownView(position, cnvtView, prnt);
            // The colours are taken on the first call, before any row has been set to white, so
            // rows that don't match can get their default colours back.
            if (textColors == null) textColors = ((TextView) mySpinner).getTextColors();
            // Dropdown views are recycled, so every call sets the background and text colour again.
            if(arrlist[position].equals(t3)) {
                // The matching row gets a dark blue background with white text.
                mySpinner.setBackgroundColor(Color.rgb(43, 79, 128)); //設定選單>>背景色
                ((TextView) mySpinner).setTextColor(Color.rgb(255, 255, 255)); //設定選單>>文字色
            }else{
                mySpinner.setBackgroundColor(Color.TRANSPARENT);
                ((TextView) mySpinner).setTextColor(textColors);
            }
            return mySpinner;
        }
    }


}
