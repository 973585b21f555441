package com.raltaza.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltaza.data.Itemlist;
import com.raltaza.data.ListItemAdapter;
import com.raltaza.data.listItem;

/**
 * The bookmarks page of the drawer ("收藏"): the articles and videos bookmarked with CollectSet,
 * the newest first. A tap opens the article pager over the whole list, marked as coming from the
 * bookmarks ("from"), so its logo leads back here.
 */
public class Collect extends ChannelBase {
    // CollectSet keeps every bookmark in this one list.
    public static final int CATALOG = 0;
    ListView listView;
    ListItemAdapter da;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_listview);
        Init();

        listView = (ListView) findViewById(R.id.listView);
        TextView noData = (TextView) findViewById(R.id.no_data);
        noData.setText(emptyText());
        listView.setEmptyView(noData);
        listView.setOnItemClickListener(itemClick);
    }

    /**
     * The list is read again on every return, so a bookmark set or removed in an article, or
     * an article just read in the history, shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        da = new ListItemAdapter(this, new Itemlist(items()), "0");
        da.setActivity(this);
        listView.setAdapter(da);
    }

    /** The rows: every bookmark. History shows the articles read instead. */
    listItem[] items() {
        return NewsApp.getLocalDB().collect_list(CATALOG);
    }

    String emptyText() {
        return "尚無收藏文章";
    }

    /** The "from" of the article pager, which leads its logo back here. */
    String from() {
        return "collect";
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent it = da.getIntent(position);
            if (it == null) {
                return;
            }
            String title = ToolbarTitleView.getText().toString();
            it.putExtra("from", from());
            it.putExtra("ChannelName", title);
            it.putExtra("PageTitle", title);
            it.putExtra("t1", title);
            startActivity(it);
        }
    };

    @Override
    public void onBackPressed() {
        ShowLeftApp();
    }
}
