/*
 * Listens to scrolling on the message list and calls showHeader on the pull-down view when
 * scrolling stops with the list at its top. onScroll is ignored.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.view.View;
import android.widget.AbsListView;

class PrivateMsgScrollListener implements AbsListView.OnScrollListener {

    private final ReceivedPrivateMsgListActivity activity;

    PrivateMsgScrollListener(ReceivedPrivateMsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE: {
                View firstView = view.getChildAt(view
                        .getFirstVisiblePosition());
                // If the child is null or its top is not 0, the list is not at its top edge, so
                // the header stays hidden.
                if (null != firstView && firstView.getTop() == 0) {
                    activity.pullDownView.showHeader();
                }
            } break;

            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }
}
