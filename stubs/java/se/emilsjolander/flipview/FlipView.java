// Stand-in for the FlipView library (se.emilsjolander:android-flipview), which is not served for this build:
// a small working widget with only the members the app calls.
package se.emilsjolander.flipview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Shows one page of a ListAdapter at a time. A vertical swipe turns to the next page (up) or the
 * previous one (down); flipTo jumps to a page and smoothFlipTo slides to it. The pages slide
 * together, so between two pages the lower part of one and the upper part of the other show.
 * OnFlipListener hears every new current page; OnOverFlipListener hears drags past the first or last
 * page, which follow the finger at a third of its speed and spring back (RUBBER_BAND). FlipViewEvent
 * hears Resume when the view is attached to a window and Paused when it is detached.
 */
public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }

    public interface OnOverFlipListener {
        void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance,
                        float flipDistancePerPage);
    }

    public interface FlipViewEvent {
        void Paused();

        void Resume();
    }

    private static final int FLIP_DURATION = 300;
    private static final int PEAK_DURATION = 400;
    /** How far a peak shows the next page, in pages. */
    private static final float PEAK_DISTANCE = 0.2f;
    /** How far a drag may go past the first or last page, in pages. */
    private static final float MAX_OVER_FLIP = 0.25f;

    private ListAdapter mAdapter;
    private int mPageCount;
    private int mCurrentPage;
    /** The position shown, in pages: 2.5 shows the lower half of page 2 and the upper half of page 3. */
    private float mPosition;
    /** The page views in the layout, by page: only the one or two pages the position shows. */
    private final SparseArray<View> mPages = new SparseArray<>();
    private View mEmptyView;
    private OverFlipMode mOverFlipMode = OverFlipMode.RUBBER_BAND;
    private OnFlipListener mOnFlipListener;
    private OnOverFlipListener mOnOverFlipListener;
    private FlipViewEvent mFlipViewEvent;

    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private ValueAnimator mAnimator;
    private boolean mPeakPending;
    private boolean mPeakOnce;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            endFlip();
            reloadPages();
        }

        @Override
        public void onInvalidated() {
            endFlip();
            reloadPages();
        }
    };

    private final ValueAnimator.AnimatorUpdateListener mPositionUpdater = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mPosition = (Float) animation.getAnimatedValue();
            showPages();
        }
    };

    private final Runnable mStartPeak = new Runnable() {
        @Override
        public void run() {
            startPeak();
        }
    };

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /** Shows the adapter's pages from page 0. */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        endFlip();
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        mCurrentPage = 0;
        mPosition = 0;
        reloadPages();
    }

    public int getPageCount() {
        return mPageCount;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** Jumps to the page. Throws IllegalArgumentException when there is no such page. */
    public void flipTo(int page) {
        checkPage(page);
        endFlip();
        mPosition = page;
        showPages();
        setCurrentPage(page);
    }

    /** Slides to the page. Throws IllegalArgumentException when there is no such page. */
    public void smoothFlipTo(int page) {
        checkPage(page);
        endFlip();
        showPages();
        animateTo(page);
    }

    /**
     * Asks for a short slide that shows a part of the next page and comes back, once or (once ==
     * false) again and again until the user touches the view. It runs when the view is laid out
     * and not moving, and only when there is a next page.
     */
    public void peakNext(boolean once) {
        mPeakPending = true;
        mPeakOnce = once;
        post(mStartPeak);
    }

    public void setOverFlipMode(OverFlipMode mode) {
        mOverFlipMode = mode;
    }

    /** The view shown instead of this one while there are no pages. */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyStatus();
    }

    public void setOnFlipListener(OnFlipListener listener) {
        mOnFlipListener = listener;
    }

    public void setOnOverFlipListener(OnOverFlipListener listener) {
        mOnOverFlipListener = listener;
    }

    public void setFlipViewEvent(FlipViewEvent event) {
        mFlipViewEvent = event;
    }

    private void checkPage(int page) {
        if (page < 0 || page > mPageCount - 1) {
            throw new IllegalArgumentException("That page does not exist");
        }
    }

    private void setCurrentPage(int page) {
        if (page == mCurrentPage) {
            return;
        }
        mCurrentPage = page;
        if (mOnFlipListener != null) {
            mOnFlipListener.onFlippedToPage(this, page, mAdapter.getItemId(page));
        }
    }

    private void reloadPages() {
        mPageCount = mAdapter == null ? 0 : mAdapter.getCount();
        if (mCurrentPage > mPageCount - 1) {
            mCurrentPage = Math.max(0, mPageCount - 1);
        }
        mPosition = mCurrentPage;
        removeAllViews();
        mPages.clear();
        showPages();
        updateEmptyStatus();
    }

    private void updateEmptyStatus() {
        if (mEmptyView != null) {
            boolean empty = mPageCount == 0;
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    /** Puts the pages the position shows into the layout, drops the others, and places them. */
    private void showPages() {
        int first = (int) Math.floor(mPosition);
        int second = (int) Math.ceil(mPosition);
        for (int k = mPages.size() - 1; k >= 0; k--) {
            int page = mPages.keyAt(k);
            if (page != first && page != second) {
                removeView(mPages.valueAt(k));
                mPages.removeAt(k);
            }
        }
        addPage(first);
        addPage(second);
        positionPages();
    }

    private void addPage(int page) {
        if (page < 0 || page > mPageCount - 1 || mPages.get(page) != null) {
            return;
        }
        View view = mAdapter.getView(page, null, this);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPages.put(page, view);
    }

    private void positionPages() {
        int height = getHeight();
        for (int k = 0; k < mPages.size(); k++) {
            mPages.valueAt(k).setTranslationY((mPages.keyAt(k) - mPosition) * height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positionPages();
        if (mPeakPending) {
            post(mStartPeak);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFlipViewEvent != null) {
            mFlipViewEvent.Resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mFlipViewEvent != null) {
            mFlipViewEvent.Paused();
        }
        super.onDetachedFromWindow();
    }

    /** Stops a slide where it is. */
    private void stopAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    /** Stops a slide or a drag and goes back to the current page (the caller shows it). */
    private void endFlip() {
        stopAnimation();
        mDragging = false;
        mPosition = mCurrentPage;
    }

    private void animateTo(final int page) {
        final ValueAnimator animator = ValueAnimator.ofFloat(mPosition, page);
        animator.setDuration(FLIP_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(mPositionUpdater);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator != animator) {
                    return; // stopped
                }
                mAnimator = null;
                mPosition = page;
                showPages();
                setCurrentPage(page);
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void startPeak() {
        if (!mPeakPending || mDragging || mAnimator != null || getHeight() == 0
                || mCurrentPage > mPageCount - 2) {
            return;
        }
        if (mPeakOnce) {
            mPeakPending = false;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(mCurrentPage, mCurrentPage + PEAK_DISTANCE);
        animator.setDuration(PEAK_DURATION);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(mPeakOnce ? 1 : ValueAnimator.INFINITE);
        animator.addUpdateListener(mPositionUpdater);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator != animator) {
                    return; // stopped
                }
                mAnimator = null;
                mPosition = mCurrentPage;
                showPages();
            }
        });
        mAnimator = animator;
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mPageCount == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfVertical(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    touchEnd();
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPageCount == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    dragBy(ev.getY() - mLastY);
                    mLastY = ev.getY();
                } else {
                    startDragIfVertical(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    release(mVelocityTracker.getYVelocity());
                } else {
                    performClick();
                }
                touchEnd();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    release(0);
                }
                touchEnd();
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /** A touch ends a peak; a touch on a sliding page catches it where it is. */
    private void touchDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mLastY = mDownY;
        mPeakPending = false;
        if (mAnimator != null) {
            stopAnimation();
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void startDragIfVertical(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (!mDragging && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            mDragging = true;
            mLastY = ev.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void dragBy(float dy) {
        int height = getHeight();
        if (height == 0) {
            return;
        }
        float last = mPageCount - 1;
        float delta = -dy / height;
        if (mPosition + delta < 0 || mPosition + delta > last) {
            delta /= 3;
        }
        mPosition = Math.max(-MAX_OVER_FLIP, Math.min(last + MAX_OVER_FLIP, mPosition + delta));
        showPages();
        if (mOnOverFlipListener != null && (mPosition < 0 || mPosition > last)) {
            boolean previous = mPosition < 0;
            float distance = (previous ? -mPosition : mPosition - last) * height;
            mOnOverFlipListener.onOverFlip(this, mOverFlipMode, previous, distance, height);
        }
    }

    /** Ends a drag: a fling turns one page its way, else the nearest page is shown. */
    private void release(float velocity) {
        mDragging = false;
        int page;
        if (velocity < -mMinimumVelocity) {
            page = (int) Math.floor(mPosition) + 1;
        } else if (velocity > mMinimumVelocity) {
            page = (int) Math.ceil(mPosition) - 1;
        } else {
            page = Math.round(mPosition);
        }
        animateTo(Math.max(0, Math.min(mPageCount - 1, page)));
    }

    private void touchEnd() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
