/*
 * Keeps PeopleFragment's section header and fast scroller in step with scrolling. It shows
 * toastText while guideShowing is set, outside search mode and with a hidden empty view. When
 * scrolling goes idle, the flag is cleared and toastText is hidden.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.View;
import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
    private final PeopleFragment fragment;

    ListScrollListener(PeopleFragment cardListFragment_ldu) {
        this.fragment = cardListFragment_ldu;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback, using the adapter's current cursor.
        PeopleFragment.updateSectionHeader(fragment, fragment.cardAdapter.getCursor());
        if (fragment.guideShowing) {
            if (!fragment.searchMode
                    && fragment.emptyView.getVisibility() != View.VISIBLE) {
                fragment.toastText.setVisibility(View.VISIBLE);
            }
        }
        fragment.fixFastScroller();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Only the idle state is handled; touch-scroll and fling leave the guide as it is.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                fragment.guideShowing = false;
                fragment.toastText.setVisibility(View.GONE);
                break;
        }
    }
}
