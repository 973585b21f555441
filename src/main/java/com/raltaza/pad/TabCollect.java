/*
 * Loads the bookmarks in Collect.CATALOG from the local database, wraps them as a single titled
 * box in a pageItem and hands it to a new TabViewAdapter, shown in a two-column grid. loadList is
 * the one place that rebuilds both the adapter and the toolbar's menu state; it runs on every
 * resume, on each edit toggle and after a delete. In edit mode the rows broadcast
 * "PadCollectionSelectItem" with the selected count, and the receiver here enables delete from
 * that count; it is registered only between onStart and onStop.
 */
package com.raltaza.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.data.boxItem;
import com.raltaza.data.listItem;
import com.raltaza.data.pageItem;
import com.raltaza.news.Collect;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;

/**
 * The saved articles ("PageTitle", 收藏文章), newest first, in two columns; a tap opens the
 * article. "編輯" turns the rows into selectable ones (TabViewAdapter view type 6) and "刪除"
 * removes the selected bookmarks.
 */
public class TabCollect extends PadBaseActivity {
    Toolbar toolbar;
    RecyclerView mRecyclerView;
    TextView noData;
    TabViewAdapter mTabViewAdapter;
    String PageTitle;
    /**
     * Edit mode; it lasts across loadList calls and is reset only by the edit toggle or a delete.
     */
    boolean editing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pad_tabcollect);
        // The same title serves the toolbar, the box title and the extras passed to opened
        // articles.
        PageTitle = getIntent().getStringExtra("PageTitle");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView ToolbarTitleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ToolbarTitleView.setText(PageTitle);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The menu is inflated once; loadList only relabels and shows or hides its items.
        toolbar.inflateMenu(R.menu.pad_collect);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.collect_edit) {
                    // Flips the mode, then rebuilds so the rows switch view type and the menu
                    // relabels.
                    editing = !editing;
                    loadList();
                } else if (id == R.id.collect_delete) {
                    // Each selected bookmark is removed from the catalog by its fbshared key.
                    for (listItem m : mTabViewAdapter.getCollectiondellist().values()) {
                        NewsApp.getLocalDB().collect_delete(Collect.CATALOG, m.fbshared);
                    }
                    // Empties the selection and leaves edit mode before reloading, so the grid
                    // shows the remaining bookmarks in normal rows.
                    mTabViewAdapter.setCollectionDelListClear();
                    editing = false;
                    loadList();
                } else {
                    // Unhandled items return false so other handling can take them.
                    return false;
                }
                return true;
            }
        });
        noData = (TextView) findViewById(R.id.no_data);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    /**
     * Read again on every return, so a bookmark set or removed in an article shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadList();
    }

    void loadList() {
        listItem[] items = NewsApp.getLocalDB().collect_list(Collect.CATALOG);
        // With no bookmarks, the no_data text shows above an empty grid.
        noData.setVisibility(items.length == 0 ? View.VISIBLE : View.GONE);
        pageItem item = new pageItem();
        item.boxs = new boxItem[]{new boxItem()};
        item.boxs[0].title = PageTitle;
        item.boxs[0].items = items;
        // A new adapter on each load, so the view type and article extras are set afresh each
        // time.
        mTabViewAdapter = new TabViewAdapter(this);
        mTabViewAdapter.DisableTitle(true);
        // Extras that articles opened from this list carry; all three take the page title.
        mTabViewAdapter.setIntentarge("ChannelName", PageTitle);
        mTabViewAdapter.setIntentarge("PageTitle", PageTitle);
        mTabViewAdapter.setIntentarge("t1", PageTitle);
        mTabViewAdapter.setItem(item);
        // The selectable rows are used only while editing; otherwise the adapter keeps its default
        // types.
        if (editing) mTabViewAdapter.setCustomViewType(6);
        mRecyclerView.setAdapter(mTabViewAdapter);
        // The edit item reads "done" while editing and "edit" otherwise.
        toolbar.getMenu().findItem(R.id.collect_edit).setTitle(editing ? R.string.pad_done : R.string.pad_edit);
        toolbar.getMenu().findItem(R.id.collect_delete).setVisible(editing);
        // Delete starts disabled on every load and is enabled only when a selection count above 0
        // arrives.
        toolbar.getMenu().findItem(R.id.collect_delete).setEnabled(false);
    }

    /**
     * The number of rows selected for deletion; "刪除" works once there is one.
     */
    BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as 0, so delete stays disabled; a count of 2 enables it.
            toolbar.getMenu().findItem(R.id.collect_delete).setEnabled(intent.getIntExtra("arge", 0) > 0);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Not exported, so only broadcasts from inside the app reach it.
        ContextCompat.registerReceiver(this, mBroadcast, new IntentFilter("PadCollectionSelectItem"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart.
        unregisterReceiver(mBroadcast);
    }
}
