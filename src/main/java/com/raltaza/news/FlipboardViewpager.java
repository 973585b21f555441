package com.raltaza.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltaza.data.cateItem;
import com.raltaza.tools.NetworkRetry;
import com.raltaza.tools.SlidingTabLayout;
import com.raltaza.tools.json;
import com.raltaza.tools.weblistener;
import com.raltaza.tools.webget;

/**
 * The "my news" channel: the categories the reader chose in FlipboardMenu, one swipeable list page
 * (CatePage) each, under a tab strip. GET getURLs("mynews") with the chosen ids as "ids" (none
 * chosen: no ids, the server's default set) gives the categories as cateItem[].
 */
public class FlipboardViewpager extends ChannelBase {
    cateItem[] cateItems;
    NetworkRetry mNetworkRetry;
    SlidingTabLayout mSlidingTabLayout;

    weblistener listener = new weblistener() {
        public void onFinish(String output) {
            if (output.startsWith("ERR") || output.equals("")) {
                ShowNetworkRetry();
                return;
            }
            try {
                cateItems = json.DeserializeObject(output, cateItem[].class);
                page.setAdapter(new CatePageAdapter(getSupportFragmentManager()));
                mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
                mSlidingTabLayout.setCustomTabView(R.layout.tab_btn, android.R.id.text1);
                mSlidingTabLayout.setViewPager(page);
                mSlidingTabLayout.setFittingChildren();
                setToolbarTitle(0);
            } catch (Exception e) {
                Log.d("fb", e.toString());
                ShowNetworkRetry();
            }
        }
    };

    String getMyNewsURL() {
        String ids = NewsApp.setting().getMyNewsMenu();
        Uri.Builder builder = Uri.parse(NewsApp.getURLs("mynews")).buildUpon();
        if (!ids.equals("")) {
            builder.appendQueryParameter("ids", ids);
        }
        return builder.build().toString();
    }

    void ShowNetworkRetry() {
        mNetworkRetry = new NetworkRetry(this, "每日新聞",
                "網路無法存取，是否再嘗試連線網路?",
                "重試", "離開", new NetworkRetry.NetworkRetryListener() {
            @Override
            public void onDialogYes(boolean BackPressed) {
                mNetworkRetry.dismiss();
                webget.execute(getMyNewsURL(), listener);
            }

            @Override
            public void onDialogNo() {
                mNetworkRetry.dismiss();
                finish();
            }
        });
        mNetworkRetry.show();
    }

    /**
     * The toolbar shows the category's alias, or its title when there is none.
     */
    void setToolbarTitle(int position) {
        cateItem item = cateItems[position];
        ToolbarTitleView.setText(item.alias.equals("") ? item.title : item.alias);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flipboardviewpager);
        Init();
        page = (ViewPager) findViewById(R.id.pager);
        page.setOffscreenPageLimit(1);
        page.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setToolbarTitle(position);
            }
        });
        webget.execute(getMyNewsURL(), listener);
    }

    @Override
    public void onBackPressed() {
        ShowLeftApp();
    }

    /**
     * Settings (request 9) may have changed the chosen categories, so the page starts again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    private class CatePageAdapter extends FragmentPagerAdapter {

        public CatePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            cateItem item = cateItems[position];
            Bundle b = new Bundle();
            b.putInt("CateItemNo", position);
            b.putString("CateItem", json.SerializeObject(item));
            b.putString("ChannelName", NowMenuItem.title);
            b.putString("typeid", item.typeid);
            b.putString("click_title", NowMenuItem.title);
            CatePage catePage = new CatePage();
            catePage.setArguments(b);
            return catePage;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return cateItems[position].title;
        }

        @Override
        public int getCount() {
            return cateItems.length;
        }
    }
}
