package com.raltaza.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the pager it watches, with the selected page's dot filled. The
 * pager is anything that can tell its page count and current page (a FlipView, a ViewPager with
 * wrap-around copies ...), and the owner reports each new page through setPageSelected.
 */
public class FlipViewIndicator extends View {

    public interface ViewPagerLike {
        int getCurrentItem();

        int getCount();
    }

    ViewPagerLike mViewPager;
    int mSelected;
    final float mRadius;
    final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FlipViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(0x88FFFFFF);
        mPaintSelected.setStyle(Paint.Style.FILL);
        mPaintSelected.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPagerLike viewPager) {
        mViewPager = viewPager;
        mSelected = viewPager.getCurrentItem();
        invalidate();
    }

    public void setPageSelected(int position) {
        mSelected = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null)
            return;
        int count = mViewPager.getCount();
        if (count <= 0)
            return;
        // dots 3 radii apart, centred in the view
        float step = mRadius * 3;
        float left = (getWidth() - step * (count - 1)) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + step * i, cy, mRadius, i == mSelected ? mPaintSelected : mPaintPage);
        }
    }
}
