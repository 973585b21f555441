package com.raltaza.news;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.raltaza.data.ItemAdapter;
import com.raltaza.data.cateItem;
import com.raltaza.tools.json;
import com.woxthebox.draglistview.DragListView;

/**
 * Orders the realtime categories: the stored list (NewsApp.setting().getCaterolog()) as rows the
 * reader drags into place. On leaving, a changed order is stored as the reader's own, which the
 * realtime channel's tabs follow from then on.
 */
public class NewsTypeDragListView extends BaseActivity {
    Toolbar mToolbar;
    TextView ToolbarTitleView;
    ActionBar bar;
    ItemAdapter mItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstypedraglistview);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarTitleView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        ToolbarTitleView.setText("編輯類別");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_drawer);
        bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setTitle("");

        DragListView dragListView = (DragListView) findViewById(R.id.drag_list_view);
        dragListView.setLayoutManager(new LinearLayoutManager(this));
        mItemAdapter = new ItemAdapter(NewsApp.setting().getCaterolog());
        dragListView.setAdapter(mItemAdapter, true);
        dragListView.setCanDragHorizontally(false);
        dragListView.setCustomDragItem(new ItemAdapter.MyDragItem(this, R.layout.news_type_btn));
    }

    @Override
    protected void onPause() {
        super.onPause();
        cateItem[] news = mItemAdapter.getlist();
        if (!json.SerializeObject(news).equals(json.SerializeObject(NewsApp.setting().getCaterolog()))) {
            NewsApp.setting().setCaterolog(news, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
