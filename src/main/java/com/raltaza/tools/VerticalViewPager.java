package com.raltaza.tools;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.raltaza.data.ExtraAdapter;
import com.raltaza.data.Itemlist;
import com.raltaza.data.pageItem;
import com.raltaza.news.NewsApp;

/**
 * The "extra" panel: a strip of promoted links above a list or an article, one link at a time,
 * turning upwards by itself every few seconds (startplay) or under the finger.
 *
 * loadData() fetches NewsApp.getURLs("extra"), a page ({"boxs":[{"items":[listItem, ...]}]}) whose
 * first box holds the links, and shows them in the panel given to setDatasetting. The panel stays
 * hidden when the request fails, and is hidden when the reply is empty, unreadable or has no
 * links. loadData(listener) only fetches, and hands the reply to the listener instead.
 */
public class VerticalViewPager extends ViewPager {
    static final int PLAY_DELAY = 4000;

    public ExtraAdapter eda;
    View mPanel;
    String mTitle;
    String mPageName;
    Activity mActivity;

    Runnable mPlay = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() == null || getAdapter().getCount() < 2)
                return;
            int next = getCurrentItem() + 1;
            if (next >= getAdapter().getCount())
                setCurrentItem(0, false);
            else
                setCurrentItem(next, true);
            postDelayed(this, PLAY_DELAY);
        }
    };

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pages slide vertically: each page is moved back over the strip and up or down by
        // as much as the pager moved it sideways; touches are read with x and y swapped.
        setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * The screen the panel is on ("首頁", "內頁" ...), for the links' click reports.
     */
    public void setPageName(String pageName) {
        mPageName = pageName;
    }

    /**
     * panel: the view to show or hide with the links; title: the channel or page it is shown
     * for; activity: the screen that opens the links (may be null).
     */
    public void setDatasetting(View panel, String title, Activity activity) {
        mPanel = panel;
        mTitle = title;
        mActivity = activity;
    }

    /**
     * The title of the part of the screen now showing (a tab), used by the links loaded next.
     */
    public void set_title(String title) {
        mTitle = title;
    }

    public void loadData() {
        loadData(extralistener);
    }

    public void loadData(weblistener listener) {
        webget.execute(NewsApp.getURLs("extra"), listener);
    }

    weblistener extralistener = new weblistener() {
        @Override
        public void onFinish(String res) {
            if (res.startsWith("ERR"))
                return;
            if (res.equals("")) {
                mPanel.setVisibility(View.GONE);
                return;
            }
            try {
                pageItem item = json.DeserializeObject(res, pageItem.class);
                if (item.boxs.length != 0 && item.boxs[0].items.length > 0) {
                    eda = new ExtraAdapter(getContext(), new Itemlist(item.boxs[0].items), mTitle, mActivity);
                    eda.setPageName(mPageName);
                    mPanel.setVisibility(View.VISIBLE);
                    setAdapter(eda);
                    setCurrentItem(0, false);
                    mPanel.setSelected(true);
                    if (item.boxs[0].items.length > 1)
                        startplay();
                } else {
                    mPanel.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                mPanel.setVisibility(View.GONE);
            }
        }
    };

    public void startplay() {
        removeCallbacks(mPlay);
        postDelayed(mPlay, PLAY_DELAY);
    }

    public void stop() {
        removeCallbacks(mPlay);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // the children get the event as it came
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }
}
