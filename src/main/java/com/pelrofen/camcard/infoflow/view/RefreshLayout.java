/*
 * Adds load-more on top of SwipeRefreshLayout's pull-to-refresh for a ListView child. The first
 * layout that finds a ListView among the children appends a footer with a progress bar and makes
 * this layout its scroll listener. Touch travel is recorded in dispatchTouchEvent. On a finger
 * lift or any list scroll, if load-more is enabled and shouldLoadMore passes, loading is set, the
 * footer is shown and the listener's onLoadMore is called. The caller ends each load with
 * setLoading(false), which hides the footer and clears the recorded travel.
 */
package com.pelrofen.camcard.infoflow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrofen.BCRLite.R;

public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private ListView listView;
    private OnRefreshLoadMoreListener loadMoreListener;
    private View footerView;
    private RelativeLayout footerContainer;
    private ProgressBar progressBar;
    private TextView loadMoreText;
    /**
     * loadMoreEnabled gates both load triggers without touching the loading state or the footer.
     */
    private boolean loading = false, loadMoreEnabled = true;
    /**
     * touchSlop is the device-scaled minimum upward travel in pixels; the other two are raw screen
     * Y values from the current or last gesture.
     */
    private int touchStartY, touchLastY, touchSlop;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Inflated without a parent; the footer starts hidden until setLoading(true).
        footerView = LayoutInflater.from(context).inflate(R.layout.info_flow_list_footer, null, false);
        footerContainer = (RelativeLayout) footerView.findViewById(R.id.rl_my_infoflow);
        progressBar = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_load_progress);
        loadMoreText = (TextView) footerView.findViewById(R.id.pull_to_refresh_loadmore_text);
        setFooterVisibility(View.GONE);
    }

    private void setFooterVisibility(int visibily) {
        footerContainer.setVisibility(visibily);
        progressBar.setVisibility(visibily);
        loadMoreText.setVisibility(visibily);
    }

    private boolean shouldLoadMore() {
        if (listView != null && listView.getAdapter() != null) {
            // Needs the last adapter position on screen; with no list found yet or no adapter,
            // nothing loads.
            if (listView.getLastVisiblePosition() != listView.getAdapter().getCount() - 1) {
                // 聊表无法加载更多.
                return false;
            }
        } else {
            return false;
        }
        if (loading) {
            return false;
        }
        // Raw Y drops as the finger moves up: down at 900 and last move at 850 gives 50 px, which
        // starts a load if the slop is 50 or less.
        if ((touchStartY - touchLastY) >= touchSlop) {
            return true;
        }
        return false;
    }

    public void setOnLoadMoreListener(OnRefreshLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (this.loading) {
            setFooterVisibility(View.VISIBLE);
        } else {
            setFooterVisibility(View.GONE);
            // Zeroing the travel means later onScroll calls cannot start a new load until the next
            // upward swipe.
            touchStartY = touchLastY = 0;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Tracked before SwipeRefreshLayout or the list handles the event, so travel is
                // known even when they consume it.
                touchStartY = (int) ev.getRawY();
                touchLastY = touchStartY;
                break;
            case MotionEvent.ACTION_MOVE:
                touchLastY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // setLoading(true) runs before onLoadMore, so the footer is already visible and a
                // second trigger is blocked during the callback.
                if (loadMoreEnabled && shouldLoadMore() && loadMoreListener != null) {
                    setLoading(true);
                    loadMoreListener.onLoadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Hooks only the first ListView child, and only on the first layout that finds it. Until then
        // shouldLoadMore() is always false.
        if (listView == null && getChildCount() > 0) {
            for (int i = 0; i < getChildCount() && listView == null; i++) {
                View child = getChildAt(i);
                if (child instanceof ListView) {
                    listView = (ListView) child;
                    listView.addFooterView(footerView);
                    // This takes the list's only scroll listener slot; setting another listener
                    // later stops onScroll from triggering loads.
                    listView.setOnScrollListener(this);
                    Log.d("View", "### 找到listview");
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll, including flings after the finger lifts, and reuses the last
        // swipe's recorded travel.
        if (loadMoreEnabled && shouldLoadMore() && loadMoreListener != null) {
            setLoading(true);
            loadMoreListener.onLoadMore();
        }
    }

    public interface OnRefreshLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Disabling stops new loads but does not end a load in progress or hide the footer.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }
}
