/*
 * Marks a touch as pending when its x position, in dp, is within LIST_LIMIT of the fragment's
 * scrollWidth. GroupMemberScrollListener uses that flag to show the toast view.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.isshare.ColorResolver;

class GroupMemberTouchListener implements View.OnTouchListener {
    final GroupMemberFragment fragment;

    int position = 0;

    GroupMemberTouchListener(GroupMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The x coordinate is truncated to whole pixels before conversion, so scrollWidth and
        // LIST_LIMIT are compared in dp.
        position = ColorResolver.pxToDp(fragment.getActivity(), (float) (int) event.getX());
        if (position >= fragment.scrollWidth - PeopleFragment.LIST_LIMIT) {
            fragment.isSearchPending = true;
        } else {
            fragment.isSearchPending = false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.isSearchPending = false;
            fragment.toastView.setVisibility(View.GONE);
        }
        // Returning false leaves the event unconsumed, so the list still scrolls and handles
        // clicks.
        return false;
    }
}
