package com.pelrofen.camcard.main.fragments;

import android.text.TextUtils;
import android.view.View;

import com.pelrofen.log.LogAgent2;

class GroupMemberButtonClickListener implements View.OnClickListener {
    private final GroupMemberFragment fragment;

    public GroupMemberButtonClickListener(GroupMemberFragment groupMemberFragment) {
        this.fragment = groupMemberFragment;
    }

    public void onClick(View view) {
        // Opens the search entry and logs two actions only when there is no search text and
        // searchView.isIconified() is false. Otherwise it hides the overlay.
        if (TextUtils.isEmpty(fragment.searchText) && !fragment.searchView.isIconified()) {
            LogAgent2.logAction(100661);
            LogAgent2.logAction(100677);
            fragment.showSearchEntry();
        } else {
            fragment.hideSearchOverlay();
        }
    }
}
