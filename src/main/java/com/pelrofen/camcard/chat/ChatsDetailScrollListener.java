/*
 * Scroll listener for the chat detail list that keeps the pull-down header and the fragment's
 * flags in step with scrolling. It fixes the header while latestMsgId is not positive and records
 * in pendingLoadMore whether the last rows are in view. It closes input mode when the user starts
 * dragging, and shows the header when scrolling stops at the top.
 */
package com.pelrofen.camcard.chat;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class ChatsDetailScrollListener implements OnScrollListener {

    final ChatsDetailFragment fragment;

    ChatsDetailScrollListener(ChatsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        if (fragment.pullDownView != null) {
            if (fragment.latestMsgId > 0) {
                fragment.pullDownView.setHeaderFixed(false);
            } else {
                fragment.pullDownView.setHeaderFixed(true);
            }
        }

        boolean nearEnd = false;
        // "Near end" means the last visible position reaches the second-to-last item. For example,
        // 20 items with first 15 and 4 visible gives 19 >= 19, which is true. An empty list is
        // never near end.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
            nearEnd = true;
        }
        fragment.pendingLoadMore = nearEnd;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            fragment.closeInputMode();
        }
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {//滚动停止
            View firstV = fragment.chats_list.getChildAt(fragment.chats_list.getFirstVisiblePosition());
            
            // A top edge of 0 means the row sits flush with the list's top.
            if (firstV != null && firstV.getTop() == 0) {//到顶了

                fragment.pullDownView.showHeader();
            }
        }

    }

}
