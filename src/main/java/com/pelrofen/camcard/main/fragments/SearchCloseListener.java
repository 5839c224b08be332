/*
 * Tells GroupMemberFragment that search ended through onSearchExited, and returns false so
 * SearchView still clears and collapses itself.
 */
package com.pelrofen.camcard.main.fragments;

import androidx.appcompat.widget.SearchView;

class SearchCloseListener implements SearchView.OnCloseListener {
    private final GroupMemberFragment fragment;

    SearchCloseListener(GroupMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClose() {
        fragment.onSearchExited();
        return false;
    }
}
