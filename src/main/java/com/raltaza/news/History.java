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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * The reading history page of the drawer: the articles read today and in the 6 days before,
 * the latest first. A tap opens the article pager over the whole list, marked as coming from the
 * history ("from"), so its logo leads back here.
 */
public class History extends ChannelBase {
    ListView listView;
    ListItemAdapter da;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_listview);
        Init();

        listView = (ListView) findViewById(R.id.listView);
        TextView noData = (TextView) findViewById(R.id.no_data);
        noData.setText("尚無瀏覽紀錄");
        listView.setEmptyView(noData);
        listView.setOnItemClickListener(itemClick);
    }

    /**
     * The list is read again on every return, so articles just read are in it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<listItem> items = new ArrayList<listItem>();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        for (int i = 0; i < 7; i++) {
            items.addAll(Arrays.asList(NewsApp.getLocalDB().history_list(format.format(calendar.getTime()))));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        da = new ListItemAdapter(this, new Itemlist(items.toArray(new listItem[0])), "0");
        da.setActivity(this);
        listView.setAdapter(da);
    }

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent it = da.getIntent(position);
            if (it == null) {
                return;
            }
            String title = ToolbarTitleView.getText().toString();
            it.putExtra("from", "history");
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
