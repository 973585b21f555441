/*
 * Shows a list of locations fetched from the url in the "dataurl" extra, and keeps the user's
 * chosen location in NewsApp.setting(). onCreate sets up the toolbar with the "ChannelName" extra,
 * registers the click listener on the list and starts the request through webget.execute with
 * listener. When listener.onFinish gets a usable response, it parses it into mynewsmenuItem
 * entries and installs a PageAdapter. It then checks the row whose locationid matches the saved
 * value, or saves and checks the first row when nothing was saved. Tapping a row writes its
 * locationid back to the setting, so the next load restores that choice.
 */
package com.raltaza.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import com.raltaza.data.cateItem;
import com.raltaza.data.mynewsmenuItem;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;

public class LocalMenu extends BaseActivity {
    private Toolbar mToolbar;
    View rootView;
    ListView listView;
    TextView ToolbarTitleView;
    ActionBar bar;
    String ChannelName;
    /**
     * Built in onCreate to carry the request; of its fields only url is read in this class.
     */
    cateItem NowCateItem;
    /**
     * Raw text of the last response that passed the error and empty checks in listener.
     */
    String ContentList;
    /**
     * Null until a response with at least one entry is parsed; itemClick reads it, and rows only
     * exist once this adapter is set.
     */
    PageAdapter da;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flipboardmenu);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarTitleView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        ChannelName=getIntent().getStringExtra("ChannelName");
        ToolbarTitleView.setText(ChannelName);
        // setSupportActionBar must run before getSupportActionBar so that bar refers to mToolbar.
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_drawer);

        bar=getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        // The toolbar's own title is emptied so only ToolbarTitleView shows the channel name.
        bar.setTitle("");
        try {
            NowCateItem = new cateItem();
            NowCateItem.url=getIntent().getStringExtra("dataurl");
            NowCateItem.title=ChannelName;
            NowCateItem.type="list";
            NowCateItem.theme="";
            listView=(ListView) findViewById(R.id.listView);
            listView.setOnItemClickListener(itemClick);
            // Single choice mode lets setItemChecked in listener mark exactly one row; without a
            // choice mode the checked state is not kept.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The list stays empty until listener.onFinish receives the response and creates the
            // adapter.
            webget.execute(NowCateItem.url, listener);

        } catch (Exception e) {
            // Any failure during setup is only logged, which leaves the screen without a list.
            Log.d("fb","MorePage:"+e.getMessage());
        }

	}

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Reports RESULT_OK to the caller before closing; the call still falls through to
            // super below.
            setResult(RESULT_OK);
            finish();
        }

        if (id == R.id.newshelp) {
            Intent it = new Intent(this, Tutorial.class);
            // Opens the tutorial with showtype 4.
            it.putExtra("showtype", 4);
            startActivity(it);
        }
        return super.onOptionsItemSelected(item);
    }

    weblistener listener = new weblistener() {public void onFinish(String con) {
        Log.d("fb","清單morepage："+con);
        // Text starting with "ERR" or an empty response is ignored, so the list keeps whatever it
        // showed before (nothing on a first load).
        if (!con.startsWith("ERR") && !"".equals(con)) {
            ContentList = con;
            try {
                mynewsmenuItem[] cs = json.DeserializeObject(con, mynewsmenuItem[].class);
                // An empty array sets no adapter, and da stays null.
                if (cs.length >= 1) {
                    da = new PageAdapter(LocalMenu.this,cs);
                    listView.setAdapter(da);

                    // The saved location id; an empty string means no choice has been stored yet.
                    String s=NewsApp.setting().getLocalMenu();
                    if(!"".equals(s))
                    {
                        // check and scroll to the saved location
                        int t=0;
                        // t tracks the position: if the saved id belongs to the third entry, t
                        // reaches 2 and row 2 is checked and scrolled into view. With no match, no
                        // row is checked.
                        for (mynewsmenuItem i:cs
                             ) {
                            if (i.locationid.equals(s)) {
                                listView.setItemChecked(t, true);
                                listView.smoothScrollToPosition(t);
                                break;
                            }
                            t++;
                        }
                    }
                    else {
                        // With nothing saved, the first row becomes the choice and is stored, so
                        // later loads restore it.
                        listView.setItemChecked(0, true);
                        NewsApp.setting().setLocalMenu(cs[0].locationid);

                    }

                }
            } catch (Exception ex) {
                // Parse failures are only logged, and the list keeps its previous state.
                Log.d("fb","json 解析失敗");
            }
        }
    }
    };


    /**
     * Caches a row's title view in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView mTextView;
    }
    /**
     * Array-backed adapter in which each row shows one entry's locationname.
     */
    private class PageAdapter  extends BaseAdapter {
        LayoutInflater inflater;
        mynewsmenuItem[] l;
        String Nowlocationid="";

        public PageAdapter(Context context,mynewsmenuItem []ns) {
            inflater = LayoutInflater.from(context);
            l = ns;
            Nowlocationid=NewsApp.setting().getLocalMenu();
        }
        @Override
        public View getView(final int pos, View v, ViewGroup p) {
            ViewHolder holder;
            mynewsmenuItem d = l[pos];
            // A new row is inflated only when there is no recycled view; a recycled one brings its
            // holder back from the tag.
            if (v == null) {
                v = inflater.inflate(R.layout.flipboardmenu_item, p, false);
                holder = new ViewHolder();
                holder.mTextView = (TextView) v.findViewById(R.id.flipboardmenu_title);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            holder.mTextView.setText(d.locationname);

            return v;
        }

        public void setName(String name){
            Nowlocationid=name;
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
            // The position doubles as the row id.
            return pos;
        }
    }

    /**
     * Stores the tapped row's locationid; single choice mode marks the row checked, and nothing is
     * reloaded.
     */
    ListView.OnItemClickListener itemClick = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
                mynewsmenuItem  item = da.getItem(position);
            NewsApp.setting().setLocalMenu(item.locationid);
                Log.d("fb", item.locationid);

        }
    };
}
