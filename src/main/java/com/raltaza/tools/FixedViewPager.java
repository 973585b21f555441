package com.raltaza.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off, and which can turn its pages by itself
 * (autorun): one page every few seconds, back to the first after the last, paused while the owner
 * reports a finger on it (onTouch(true)).
 */
public class FixedViewPager extends ViewPager {
    static final int AUTORUN_DELAY = 5000;

    boolean mPagingEnabled = true;
    boolean mTouching = false;
    boolean mAutorun = false;

    Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            if (!mTouching && getAdapter() != null && getAdapter().getCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next >= getAdapter().getCount())
                    setCurrentItem(0, false);
                else
                    setCurrentItem(next, true);
            }
            postDelayed(this, AUTORUN_DELAY);
        }
    };

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    public void autorun() {
        mAutorun = true;
        removeCallbacks(mNextPage);
        postDelayed(mNextPage, AUTORUN_DELAY);
    }

    /**
     * true while a finger is on the pager; when it is lifted the next automatic turn waits a
     * full delay again.
     */
    public void onTouch(boolean touching) {
        mTouching = touching;
        if (!touching && mAutorun)
            autorun();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
