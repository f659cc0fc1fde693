// Stand-in for the pull-to-refresh list widget com.markupartist.android.widget.PullToRefreshListView (served by no registry): a ListView whose header row, pulled down and let go, starts a refresh.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The header is list row 0, so the adapter's rows start at position 1. It is folded away until the
 * list, scrolled to its top, is pulled down; let go far enough, it calls the OnRefreshListener and
 * shows that a refresh is running until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int IDLE = 0;
    private static final int PULLING = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private static final int PULL_DISTANCE_DP = 60;

    private final TextView mHeaderText;
    private final int mPullDistance;
    private OnRefreshListener mOnRefreshListener;
    private int mState = IDLE;
    private float mDownY = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPullDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_DISTANCE_DP,
                context.getResources().getDisplayMetrics());
        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setPadding(0, mPullDistance / 4, 0, mPullDistance / 4);
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);
        setState(IDLE);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /** Folds the header away again once the data of a refresh is in. */
    public void onRefreshComplete() {
        setState(IDLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mDownY = isAtTop() ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mDownY < 0 && isAtTop()) {
                mDownY = event.getY();
            }
            if (mDownY >= 0 && mState != REFRESHING) {
                float pulled = event.getY() - mDownY;
                setState(pulled > mPullDistance ? RELEASE_TO_REFRESH : pulled > 0 ? PULLING : IDLE);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDownY = -1;
            if (mState == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
                setState(REFRESHING);
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            } else if (mState != REFRESHING) {
                setState(IDLE);
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    /** The first row is fully shown; the folded header, of no height, may be laid out or not. */
    private boolean isAtTop() {
        return getFirstVisiblePosition() <= getHeaderViewsCount()
                && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void setState(int state) {
        mState = state;
        if (state == IDLE) {
            mHeaderText.setVisibility(View.GONE);
            return;
        }
        mHeaderText.setVisibility(View.VISIBLE);
        mHeaderText.setText(state == PULLING ? "下拉刷新" : state == RELEASE_TO_REFRESH ? "松开刷新" : "正在刷新…");
    }
}
