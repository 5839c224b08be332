/*
 * Updates the index toast as the group member list scrolls, and controls the toast view together
 * with GroupMemberTouchListener through the fragment's isSearchPending flag.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.View;
import android.widget.AbsListView;

class GroupMemberScrollListener implements AbsListView.OnScrollListener  {
    @SuppressWarnings("WeakerAccess")
    final GroupMemberFragment fragment;

    GroupMemberScrollListener(GroupMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(fragment.listView.getChildCount() > 0){
            boolean isScrollDown = false;
            int firstVisibleIndex;
            // sortType stores the last first-visible position here. A larger new position means
            // scrolling down; an unchanged position keeps isScrollDown false.
            if(firstVisibleItem != (firstVisibleIndex = fragment.sortType)){
                isScrollDown = firstVisibleItem > firstVisibleIndex;
                fragment.sortType = firstVisibleItem;
            }

            fragment.updateIndexToast(fragment.adapter.getCursor(), isScrollDown);
        }

        // The toast appears only while a touch is pending and the empty view is not showing.
        if(fragment.isSearchPending && fragment.emptyView.getVisibility() != View.VISIBLE ){
            fragment.toastView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops, the toast is hidden and the pending flag is cleared until the next
        // qualifying touch.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){

            fragment.toastView.setVisibility(View.GONE);
            fragment.isSearchPending = false;

        }
    }
}
