/*
 * Turns list scroll callbacks into pixel deltas for a host. onScroll compares the first visible
 * child with the last one seen and adds the movement to scrollOffset. It passes the delta and an
 * at-top check to the host. onScrollStateChanged tells the host when scrolling goes idle.
 */
package com.pelrofen.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewScrollListener implements AbsListView.OnScrollListener {
    private int firstVisible;
    private int scrollOffset;
    private ScrollCallback callback;
    private int lastTop;
    private int lastHeight;


    private int lastFirstItem = 0;
    private long lastScrollTime;
    private long scrollInterval;
    private long lastChangeTime = 0L;
    public interface ScrollCallback {
    }

    public void setCallback(ScrollCallback callback) {
        this.callback = callback;
    }

    public ListViewScrollListener(ListView view) {
        view.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (callback != null) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // The callback is cast to HostCallbackAdapter, so only that type works here.
                HostCallbackAdapter host = (HostCallbackAdapter)callback;
                host.host.postActive();
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        View v = view.getChildAt(0);
        if (v == null) {
            return;
        }
        int top = v.getTop();
        int height = v.getHeight(); 



        int dY = 0;
        if (firstVisible == firstVisibleItem) {
            dY = lastTop - top;
        } else if (firstVisibleItem > firstVisible) {
            // Rows skipped between callbacks are assumed to have the current row's height.
            // Example: first row 2 to 4, height 100, lastHeight 100, lastTop -30, top -10 gives
            // 100 + 100 - 30 + 10 = 180.
            dY = height * (firstVisibleItem - firstVisible - 1) + lastHeight + lastTop - top;
        } else {
            dY = -1 * height * (firstVisible - firstVisibleItem - 1) + lastTop - (height + top);
        }

        // scrollOffset decreases as later rows scroll into view.
        scrollOffset += -1*dY;
        if (callback != null) {
            boolean isTop = false;
            HostCallbackAdapter host = (HostCallbackAdapter)callback;
            host.host.onScroll(-1*dY);
            isTop = host.host.offset == scrollOffset;
            host.host.checkTop(isTop);
        }




        firstVisible = firstVisibleItem;
        lastTop = top;
        lastHeight = v.getHeight();

        // The timing fields change only when the first visible row changes; scrollInterval is the
        // time since the previous change.
        if (this.lastFirstItem != firstVisibleItem) {
            this.lastScrollTime = System.currentTimeMillis();
            this.scrollInterval = this.lastScrollTime-this.lastChangeTime;
            this.lastFirstItem = firstVisibleItem;
            this.lastChangeTime = this.lastScrollTime;

        }

    }


}
