/*
 * Turns the listItem passed as JSON in "CateItem" into a cateItem of type "list", whose url is
 * that item's content, and hosts one TabView fragment in tabmore_content that loads the url. The
 * intent's titles and t1 to t3 are copied into the fragment's arguments along with t4 "MORE".
 * onResume reports the view as "t1:t2:t3" each time the screen comes forward, together with the
 * list's url.
 */
package com.raltaza.pad;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.raltaza.data.cateItem;
import com.raltaza.data.listItem;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.tools.json;

/**
 * The tablet twin of MorePage: the list behind a "More" item or a search. "CateItem" is a
 * listItem whose content is the list's URL; the list is shown as a TabView under a toolbar
 * titled "PageTitle".
 */
public class TabMore extends PadBaseActivity {
    /**
     * Kept from the intent for the reports sent in onResume.
     */
    String t1, t2, t3;
    cateItem NowCateItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pad_tabmore);
        String PageTitle = getIntent().getStringExtra("PageTitle");
        String ChannelName = getIntent().getStringExtra("ChannelName");
        t1 = getIntent().getStringExtra("t1");
        t2 = getIntent().getStringExtra("t2");
        t3 = getIntent().getStringExtra("t3");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView ToolbarTitleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ToolbarTitleView.setText(PageTitle);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always returns RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
            }
        });

        // The incoming listItem's content is the list's URL; its title becomes the cateItem's
        // title.
        listItem it = json.DeserializeObject(getIntent().getStringExtra("CateItem"), listItem.class);
        NowCateItem = new cateItem();
        NowCateItem.url = it.content;
        NowCateItem.title = it.getTitle();
        // Type "list" sends TabView to fetch the url rather than read history from the local
        // database.
        NowCateItem.type = "list";

        // Articles opened from here carry t1..t3 and "MORE", as MorePage's do.
        Bundle args = new Bundle();
        // Number 0 is the tab number that a "ScrollToTop" broadcast must carry to scroll this
        // list.
        args.putInt("CateItemNo", 0);
        args.putString("CateItem", json.SerializeObject(NowCateItem));
        args.putString("ChannelName", ChannelName);
        args.putString("PageTitle", PageTitle);
        args.putString("t1", t1);
        args.putString("t2", t2);
        args.putString("t3", t3);
        args.putString("t4", "MORE");
        TabView fragment = new TabView();
        fragment.setArguments(args);
        // replace puts the single list fragment into the content container.
        getSupportFragmentManager().beginTransaction().replace(R.id.tabmore_content, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // String.format writes a null value as "null": with t1 "A", t2 "B" and no t3, the report
        // is "A:B:null".
        NewsApp.send_view_list(this, String.format("%s:%s:%s", t1, t2, t3));
        NewsApp.sendBigData(NowCateItem.url, String.format("%s:%s:%s", t1, t2, t3));
    }
}
