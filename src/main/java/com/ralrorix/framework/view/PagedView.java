/*
 * Lays out the adapter's views in a horizontal strip, page n at n times the view's width, and
 * moves between pages by scrolling its own content rather than moving the children. fillPages
 * keeps views only for the current page and its neighbours, moving the rest to a pool from which
 * bindPage draws convertViews. A drag is detected in onInterceptTouchEvent or onTouchEvent and
 * scrolls within the neighbours. On release, endDrag starts a Scroller animation that
 * computeScroll advances, while setCurrentPage rebinds the pages and notifies the listener.
 * Adapter changes arrive through mDataSetObserver, which recycles every view and refills.
 */
package com.ralrorix.framework.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Shows the views of a PagedAdapter one page at a time, side by side: a horizontal drag moves
 * them, and on release (or after a fling) the pager settles on a page and reports the change.
 * Only the current page and its two neighbours exist as child views; the others are recycled.
 */
public class PagedView extends ViewGroup {

    /**
     * Length of the snap animation in milliseconds, as Scroller.startScroll takes it.
     */
    private static final int SNAP_DURATION = 300;

    /**
     * The calls come as onStartTracking when a drag begins, onStopTracking on release, then
     * onPageChanged if the settled page differs; onPageChanged fires as the snap starts, not when
     * it ends, and also from scrollToPage.
     */
    public interface OnPagedViewChangeListener {
        void onPageChanged(PagedView pagedView, int previousPage, int newPage);

        void onStartTracking(PagedView pagedView);

        void onStopTracking(PagedView pagedView);
    }

    private PagedAdapter mAdapter;
    private OnPagedViewChangeListener mOnPageChangeListener;
    /**
     * Stays 0 while there are no pages and otherwise lies within 0 to count - 1; setAdapter and a
     * shrinking data set change it without calling onPageChanged.
     */
    private int mCurrentPage;
    /**
     * Maps a page index to its attached view; after fillPages it holds at most the current page
     * and its two neighbours, and onLayout places each view by its key.
     */
    private final SparseArray<View> mActiveViews = new SparseArray<View>();
    /**
     * Views detached from the layout, handed back to the adapter as convertView with the last one
     * first.
     */
    private final ArrayList<View> mRecycledViews = new ArrayList<View>();

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private float mLastMotionX;
    private float mDownMotionX;
    private float mDownMotionY;
    /**
     * True from startDrag until release or cancel; while it is set, onLayout does not reset the
     * scroll.
     */
    private boolean mIsBeingDragged;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Example: on page 5 when the count drops to 3, the page becomes 2; with no items it
            // becomes 0. The listener is not told.
            int count = getCount();
            if (mCurrentPage >= count) {
                mCurrentPage = Math.max(0, count - 1);
            }
            // Every view goes back to the pool, so getView rebinds each page with fresh data;
            // onLayout then realigns the scroll after fillPages requests a layout.
            for (int i = 0; i < mActiveViews.size(); i++) {
                mRecycledViews.add(mActiveViews.valueAt(i));
            }
            mActiveViews.clear();
            // The in-layout variant skips a layout request per child; fillPages requests a single
            // one.
            removeAllViewsInLayout();
            fillPages();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The slop and the minimum fling velocity come scaled for the screen density.
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(PagedAdapter adapter) {
        // Unregistered so that the old adapter stops refilling this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        mCurrentPage = 0;
        mActiveViews.clear();
        // Pooled views came from the old adapter, so they are dropped rather than offered to the
        // new one; a null adapter leaves the pager empty because getCount then returns 0.
        mRecycledViews.clear();
        removeAllViewsInLayout();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        fillPages();
    }

    public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Shows the page at once; a page out of range is taken as the first or last one.
     */
    public void scrollToPage(int page) {
        int count = getCount();
        // With nothing to show, the page stays as it is.
        if (count == 0) {
            return;
        }
        // Example with 4 pages: 7 becomes 3 and -2 becomes 0.
        page = Math.max(0, Math.min(page, count - 1));
        // Stops a running snap, which computeScroll would otherwise keep moving away from the new
        // page.
        mScroller.forceFinished(true);
        // Before the first layout the width is 0; onLayout scrolls to the page once the width is
        // known.
        scrollTo(page * getWidth(), 0);
        setCurrentPage(page);
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private void setCurrentPage(int page) {
        int previousPage = mCurrentPage;
        // The same page rebinds nothing and reports nothing.
        if (page == previousPage) {
            return;
        }
        mCurrentPage = page;
        fillPages();
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChanged(this, previousPage, page);
        }
    }

    /**
     * Recycles the views of pages that are no longer next to the current one and binds the rest;
     * the current page is bound last.
     */
    private void fillPages() {
        int count = getCount();
        // Walks backwards because removeAt shifts the later entries.
        for (int i = mActiveViews.size() - 1; i >= 0; i--) {
            int page = mActiveViews.keyAt(i);
            // Example: on page 4, the views for 3, 4 and 5 stay while 2 and 6 go; pages at or past
            // a shrunken count go too.
            if (page < mCurrentPage - 1 || page > mCurrentPage + 1 || page >= count) {
                View view = mActiveViews.valueAt(i);
                removeViewInLayout(view);
                mRecycledViews.add(view);
                mActiveViews.removeAt(i);
            }
        }
        // bindPage skips an out-of-range side, so page 0 gets no left neighbour; pages that
        // already have a view still go through getView again.
        bindPage(mCurrentPage - 1, count);
        bindPage(mCurrentPage + 1, count);
        bindPage(mCurrentPage, count);
        requestLayout();
        invalidate();
    }

    private void bindPage(int page, int count) {
        if (page < 0 || page >= count) {
            return;
        }
        // The page's own view is offered first so that the adapter can update it in place; only a
        // page without one takes a pooled view.
        View old = mActiveViews.get(page);
        View convertView = old;
        if (convertView == null && !mRecycledViews.isEmpty()) {
            convertView = mRecycledViews.remove(mRecycledViews.size() - 1);
        }
        View view = mAdapter.getView(page, convertView, this);
        // If the adapter returns the view it was given for this page, the hierarchy is left alone.
        if (view != old) {
            if (old != null) {
                removeViewInLayout(old);
            }
            LayoutParams params = view.getLayoutParams();
            // Index -1 appends, and true suppresses a layout request, which fillPages makes once.
            addViewInLayout(view, -1, params != null ? params : generateDefaultLayoutParams(), true);
            mActiveViews.put(page, view);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child is measured exactly at the pager's size, so each page fills the viewport
        // whatever its own layout params say.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < mActiveViews.size(); i++) {
            // Example: with a width of 480, page 3 spans 1440 to 1920.
            int left = mActiveViews.keyAt(i) * width;
            mActiveViews.valueAt(i).layout(left, 0, left + width, b - t);
        }
        // When idle, the scroll snaps to the current page so that a resize or a rebinding realigns
        // it; during a drag or a snap it is left alone to avoid a jump.
        if (!mIsBeingDragged && mScroller.isFinished()) {
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        // Runs while drawing; as long as the Scroller is active, it moves to the Scroller's
        // position and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mDownMotionX = mLastMotionX = ev.getX();
            mDownMotionY = ev.getY();
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(ev.getX() - mDownMotionX);
            // Takes over only when the horizontal travel from the down point exceeds both the slop
            // and the vertical travel, so vertical gestures stay with the children.
            if (!mIsBeingDragged && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownMotionY)) {
                startDrag(ev.getX());
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages, no events are consumed.
        if (getCount() == 0) {
            return false;
        }
        // Obtained lazily and fed every event until an up or cancel recycles it.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mDownMotionX = mLastMotionX = ev.getX();
            mDownMotionY = ev.getY();
            // Aborting the snap leaves the scroll where it is, so a touch catches a moving page.
            mScroller.abortAnimation();
            break;
        case MotionEvent.ACTION_MOVE:
            // Unlike the interception test, vertical movement is not compared here.
            if (!mIsBeingDragged && Math.abs(ev.getX() - mDownMotionX) > mTouchSlop) {
                startDrag(ev.getX());
            }
            if (mIsBeingDragged) {
                // no further than the neighbouring pages, the ones that have views
                int minScrollX = Math.max(0, mCurrentPage - 1) * getWidth();
                // Example: page 0 of 5 at a width of 480 allows a scrollX from 0 to 480.
                int maxScrollX = Math.min(getCount() - 1, mCurrentPage + 1) * getWidth();
                // Moving the finger left lowers x and raises scrollX, bringing the next page in.
                int scrollX = getScrollX() + Math.round(mLastMotionX - ev.getX());
                mLastMotionX = ev.getX();
                scrollTo(Math.max(minScrollX, Math.min(scrollX, maxScrollX)), 0);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mIsBeingDragged) {
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                // Fractional page at the left edge: a scrollX of 1200 at a width of 480 gives 2.5;
                // a zero width falls back to the current page.
                float position = getWidth() == 0 ? mCurrentPage : getScrollX() / (float) getWidth();
                int page;
                // In that example a fast move to the right lands on page 2, a fast move to the
                // left on page 3, and a slow release rounds to 3.
                if (velocity > mMinimumVelocity) {
                    page = (int) Math.floor(position);
                } else if (velocity < -mMinimumVelocity) {
                    page = (int) Math.ceil(position);
                } else {
                    page = Math.round(position);
                }
                endDrag(page);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                endDrag(mCurrentPage);
            }
            break;
        }
        // Recycled only after the up case has read the velocity.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        return true;
    }

    private void startDrag(float x) {
        mIsBeingDragged = true;
        // Counting from here keeps the slop distance out of the scroll, so the page does not jump.
        mLastMotionX = x;
        if (getParent() != null) {
            // Keeps an enclosing scrolling parent from taking over the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onStartTracking(this);
        }
    }

    private void endDrag(int page) {
        mIsBeingDragged = false;
        page = Math.max(0, Math.min(page, getCount() - 1));
        // Animates from the current scroll to the page's left edge: from a scrollX of 1200 to page
        // 3 at a width of 480, it moves 240 pixels over SNAP_DURATION.
        mScroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, SNAP_DURATION);
        invalidate();
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onStopTracking(this);
        }
        // fillPages requests a layout here, but onLayout leaves the scroll alone while the
        // Scroller runs.
        setCurrentPage(page);
    }
}
