package com.raltaza.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.raltaza.data.mynewsmenuItem;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the categories of the "my news" channel from GET getURLs("mynewsmenu"), which has the
 * shape of the region list: [{"locationid","locationname"}], here a category's id and name. The
 * checked ids are stored comma-separated with NewsApp.setting().setMyNewsMenu at every tap.
 */
public class FlipboardMenu extends BaseActivity {
    private Toolbar mToolbar;
    ListView listView;
    TextView ToolbarTitleView;
    ActionBar bar;
    String ChannelName;
    PageAdapter da;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flipboardmenu);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarTitleView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        ChannelName = getIntent().getStringExtra("ChannelName");
        ToolbarTitleView.setText(ChannelName);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_drawer);

        bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setTitle("");

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClick);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        webget.execute(NewsApp.getURLs("mynewsmenu"), listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
        }
        if (id == R.id.newshelp) {
            Intent it = new Intent(this, Tutorial.class);
            it.putExtra("showtype", 4);
            startActivity(it);
        }
        return super.onOptionsItemSelected(item);
    }

    weblistener listener = new weblistener() {
        public void onFinish(String con) {
            Log.d("fb", "清單flipboardmenu：" + con);
            if (con.startsWith("ERR") || "".equals(con)) {
                return;
            }
            try {
                mynewsmenuItem[] cs = json.DeserializeObject(con, mynewsmenuItem[].class);
                da = new PageAdapter(FlipboardMenu.this, cs);
                listView.setAdapter(da);
                // Nothing stored yet means every category: all are checked and stored.
                String s = NewsApp.setting().getMyNewsMenu();
                List<String> saved = Arrays.asList(s.split(","));
                for (int t = 0; t < cs.length; t++) {
                    listView.setItemChecked(t, s.equals("") || saved.contains(cs[t].locationid));
                }
                saveChecked();
            } catch (Exception ex) {
                Log.d("fb", "json 解析失敗");
            }
        }
    };

    void saveChecked() {
        ArrayList<String> ids = new ArrayList<String>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int t = 0; t < da.getCount(); t++) {
            if (checked.get(t)) {
                ids.add(da.getItem(t).locationid);
            }
        }
        NewsApp.setting().setMyNewsMenu(TextUtils.join(",", ids));
    }

    private static class ViewHolder {
        TextView mTextView;
    }

    private class PageAdapter extends BaseAdapter {
        LayoutInflater inflater;
        mynewsmenuItem[] l;

        public PageAdapter(Context context, mynewsmenuItem[] ns) {
            inflater = LayoutInflater.from(context);
            l = ns;
        }

        @Override
        public View getView(final int pos, View v, ViewGroup p) {
            ViewHolder holder;
            if (v == null) {
                v = inflater.inflate(R.layout.flipboardmenu_item, p, false);
                holder = new ViewHolder();
                holder.mTextView = (TextView) v.findViewById(R.id.flipboardmenu_title);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            holder.mTextView.setText(l[pos].locationname);
            return v;
        }

        @Override
        public int getCount() {
            return l.length;
        }

        @Override
        public mynewsmenuItem getItem(int pos) {
            return l[pos];
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }
    }

    ListView.OnItemClickListener itemClick = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            saveChecked();
        }
    };
}
