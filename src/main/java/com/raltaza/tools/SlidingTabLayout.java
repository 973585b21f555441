package com.raltaza.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling strip of tabs over a ViewPager, one tab per page title, with a line under the
 * current tab that follows the pager while it is swiped.
 *
 * An adapter may repeat its pages over and over (page n shows the same category as page n % k,
 * so the user can swipe on in both directions): the strip then shows the k distinct tabs once,
 * and a tap on a tab moves to that category's page next to the current one.
 *
 * A tap on the tab already showing does not move the pager, which would report nothing; the
 * listener set with setOnPageChangeListener still hears it as onPageSelected(current page).
 */
public class SlidingTabLayout extends HorizontalScrollView {
    static final int TITLE_OFFSET_DIPS = 24;
    static final int INDICATOR_THICKNESS_DIPS = 3;

    int mTitleOffset;
    int mTabViewLayoutId;
    int mTabViewTextViewId;
    boolean mFittingChildren = false;
    // the number of distinct tabs; page n belongs to tab n % mTabCount
    int mTabCount;
    ViewPager mViewPager;
    ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    final InternalViewPagerListener mInternalViewPagerListener = new InternalViewPagerListener();
    final TabStrip mTabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Each tab is made from layoutResId, its title going into the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        if (mViewPager != null)
            mViewPager.removeOnPageChangeListener(mInternalViewPagerListener);
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mInternalViewPagerListener);
        populateTabStrip();
    }

    /**
     * When all tabs fit in the strip's width, they share the width out instead of leaving room at
     * the end; when they do not, the strip scrolls as before.
     */
    public void setFittingChildren() {
        mFittingChildren = true;
        setFillViewport(true);
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            fitChild(mTabStrip.getChildAt(i));
        }
    }

    void fitChild(View tabView) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.weight = 1f;
        tabView.setLayoutParams(lp);
    }

    void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        mTabCount = countTabs(adapter);
        View.OnClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < mTabCount; i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            TextView tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            if (mFittingChildren)
                fitChild(tabView);
            mTabStrip.addView(tabView);
        }
        if (mTabCount > 0) {
            int tab = mViewPager.getCurrentItem() % mTabCount;
            mTabStrip.onViewPagerPageChanged(tab, 0f);
            selectTab(tab);
        }
    }

    /**
     * The smallest k for which every page's title is the title of page (n % k): the number of
     * distinct tabs. An adapter that does not repeat its pages gives its own count.
     */
    static int countTabs(PagerAdapter adapter) {
        int count = adapter.getCount();
        for (int k = 1; k < count; k++) {
            boolean repeats = true;
            for (int n = k; n < count && repeats; n++) {
                repeats = TextUtils.equals(adapter.getPageTitle(n), adapter.getPageTitle(n % k));
            }
            if (repeats)
                return k;
        }
        return count;
    }

    void selectTab(int tab) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == tab);
        }
    }

    void scrollToTab(int tab, int positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tab);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tab > 0 || positionOffset > 0) {
                // leave a bit of the previous tab in sight
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tab = position % mTabCount;
            mTabStrip.onViewPagerPageChanged(tab, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(tab);
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(tab, extraOffset);
            if (mViewPagerPageChangeListener != null)
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null)
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {
            int tab = position % mTabCount;
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(tab, 0f);
                scrollToTab(tab, 0);
            }
            selectTab(tab);
            if (mViewPagerPageChangeListener != null)
                mViewPagerPageChangeListener.onPageSelected(position);
        }
    }

    class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    int current = mViewPager.getCurrentItem();
                    // the page of tab i in the current round of repeated pages
                    int target = current - current % mTabCount + i;
                    if (target >= mViewPager.getAdapter().getCount())
                        target -= mTabCount;
                    if (target == current) {
                        if (mViewPagerPageChangeListener != null)
                            mViewPagerPageChangeListener.onPageSelected(current);
                    } else {
                        mViewPager.setCurrentItem(target);
                    }
                    return;
                }
            }
        }
    }

    /**
     * The row of tabs; it draws the line under the selected tab, sliding towards the next tab
     * while the pager is between two pages.
     */
    static class TabStrip extends LinearLayout {
        final Paint mIndicatorPaint = new Paint();
        final int mIndicatorThickness;
        int mSelectedPosition;
        float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
            // the line takes the theme's accent colour
            TypedValue accent = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
            mIndicatorPaint.setColor(accent.data);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            View selectedTitle = getChildAt(mSelectedPosition);
            if (selectedTitle == null)
                return;
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                View nextTitle = getChildAt(mSelectedPosition + 1);
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
            }
            int height = getHeight();
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
        }
    }
}
