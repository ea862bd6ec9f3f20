// Stand-in for the PullToRefreshListView widget (com.markupartist.android.widget), which no
// registry serves in the form this app calls. Written from its callers; it uses the app's own
// pull_to_refresh_header and pull_to_refresh_footer layouts.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

import nl.talbenix.tjuna.groeigids.R;

/**
 * A ListView whose first header row is a refresh header, hidden until the list is pulled down from
 * its top: released after pulling past the header's height, the list shows it as refreshing and
 * calls OnRefreshListener.onRefresh() until onRefreshComplete(). Its last footer row,
 * mRefreshFooter, fills the space a short list leaves on the screen (see setDisplayHeight).
 */
public class PullToRefreshListView extends ListView {

    private static final int IDLE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    public View mRefreshFooter;

    private View mRefreshView;
    private TextView mRefreshViewText;
    private ImageView mRefreshViewImage;
    private ProgressBar mRefreshViewProgress;
    private TextView mRefreshViewUpdatedAt;
    private int mRefreshViewHeight;
    private int mRefreshViewPaddingTop;
    private int mRefreshState;
    private float mPullStartY;
    private OnRefreshListener mOnRefreshListener;
    private int mDisplayHeight;
    private boolean mFooterSizePending;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        mRefreshView = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
        mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
        mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
        mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
        mRefreshViewUpdatedAt = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_updated_at);
        mRefreshViewPaddingTop = mRefreshView.getPaddingTop();
        setRefreshState(PULL_TO_REFRESH);
        mRefreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mRefreshViewHeight = mRefreshView.getMeasuredHeight();
        resetHeader();
        addHeaderView(mRefreshView, null, false);

        mRefreshFooter = inflater.inflate(R.layout.pull_to_refresh_footer, this, false);
        mRefreshFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(mRefreshFooter, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /** Hides the refresh header again after a refresh and shows when it finished. */
    public void onRefreshComplete() {
        if (mRefreshState == REFRESHING) {
            resetHeader();
        }
        mRefreshViewUpdatedAt.setText(android.text.format.DateFormat.getTimeFormat(getContext()).format(new Date()));
        mRefreshViewUpdatedAt.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the screen height the list should fill: at the next layout, mRefreshFooter gets the
     * height the rows above it leave of it (0 when they fill it).
     */
    public void setDisplayHeight(int displayHeight) {
        mDisplayHeight = displayHeight;
        mFooterSizePending = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mFooterSizePending && getAdapter() != null && getFirstVisiblePosition() == 0 && getChildCount() > 0) {
            mFooterSizePending = false;
            int above = indexOfChild(mRefreshFooter) < 0 ? mDisplayHeight
                    : mRefreshFooter.getTop() - getChildAt(0).getTop();
            final ViewGroup.LayoutParams params = mRefreshFooter.getLayoutParams();
            params.height = Math.max(0, mDisplayHeight - above);
            post(new Runnable() {
                public void run() {
                    mRefreshFooter.setLayoutParams(params);
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mPullStartY = event.getY();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRefreshState == REFRESHING) {
                    break;
                }
                if (!isAtTop()) {
                    // The pull is measured from where the list reached its top.
                    mPullStartY = y;
                    break;
                }
                int pulled = (int) ((y - mPullStartY) / 2);
                if (pulled > 0) {
                    if (mRefreshState == IDLE) {
                        // The list's own gesture ends here, so the pull is not taken as a press on a row.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    setHeaderVisibleHeight(pulled);
                    setRefreshState(pulled >= mRefreshViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                    return true;
                }
                if (mRefreshState != IDLE) {
                    resetHeader();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mRefreshState == PULL_TO_REFRESH || mRefreshState == RELEASE_TO_REFRESH) {
                    if (mRefreshState == RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        setRefreshState(REFRESHING);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh();
                        }
                    } else {
                        resetHeader();
                    }
                    // The gesture was a pull, not a tap on a row.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void resetHeader() {
        setRefreshState(IDLE);
        setHeaderVisibleHeight(0);
    }

    private void setHeaderVisibleHeight(int visibleHeight) {
        mRefreshView.setPadding(mRefreshView.getPaddingLeft(),
                mRefreshViewPaddingTop - mRefreshViewHeight + visibleHeight,
                mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
    }

    private void setRefreshState(int state) {
        mRefreshState = state;
        if (state == REFRESHING) {
            setHeaderVisibleHeight(mRefreshViewHeight);
            mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
            mRefreshViewImage.setVisibility(View.GONE);
            mRefreshViewProgress.setVisibility(View.VISIBLE);
        } else {
            mRefreshViewText.setText(state == RELEASE_TO_REFRESH
                    ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
            mRefreshViewImage.setRotation(state == RELEASE_TO_REFRESH ? 180f : 0f);
            mRefreshViewImage.setVisibility(View.VISIBLE);
            mRefreshViewProgress.setVisibility(View.GONE);
        }
    }
}
