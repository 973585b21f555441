package com.raltaza.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltaza.news.NewsApp;
import com.raltaza.tools.FlipViewIndicator;

/**
 * The tutorial's pictures in a pager that wraps: N pictures give N + 2 pages, page 0 a copy of the
 * last picture and page N + 1 a copy of the first; the pager starts at page 1 and, when it comes
 * to rest on a copy, jumps to the picture it copies. The indicator shows the picture's dot.
 */
public class TutorialAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    Context mContext;
    String[] pictures;
    ViewPager mViewPager;
    FlipViewIndicator mFlipViewIndicator;

    public TutorialAdapter(Context context, URLList list) {
        mContext = context;
        pictures = list.items;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void setFlipViewIndicator(FlipViewIndicator indicator) {
        mFlipViewIndicator = indicator;
        mFlipViewIndicator.setPageSelected(getRealPosition(mViewPager.getCurrentItem()));
    }

    public int getRealCount() {
        return pictures.length;
    }

    // The picture a page shows.
    int getRealPosition(int position) {
        if (pictures.length == 0)
            return 0;
        return (position + pictures.length - 1) % pictures.length;
    }

    @Override
    public int getCount() {
        if (pictures.length == 0)
            return 0;
        return pictures.length + 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        NewsApp.ImageLoader(mContext, pictures[getRealPosition(position)], image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (mFlipViewIndicator != null)
            mFlipViewIndicator.setPageSelected(getRealPosition(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE)
            return;
        int position = mViewPager.getCurrentItem();
        if (position == 0)
            mViewPager.setCurrentItem(pictures.length, false);
        else if (position == pictures.length + 1)
            mViewPager.setCurrentItem(1, false);
    }
}
