package com.yanzhenjie.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview, not served): the members the
 * company-data lists call. A RecyclerView that asks its load-more listener for the next page once
 * it is scrolled to its end, one request at a time, until loadMoreFinish says nothing is left.
 */
public class SwipeRecyclerView extends RecyclerView {

    /** Asked for the next page. */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean hasMore = true;

    public SwipeRecyclerView(Context context) {
        super(context);
    }

    public SwipeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** A page came in: dataEmpty when it held nothing, hasMore while more pages remain. */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        this.loading = false;
        this.hasMore = hasMore && !dataEmpty;
    }

    /** The page failed: the next scroll to the end asks again. The message is for a footer. */
    public void loadMoreError(int errorCode, String errorMessage) {
        this.loading = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (loadMoreListener != null && !loading && hasMore && dy > 0 && !canScrollVertically(1)) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }
}
