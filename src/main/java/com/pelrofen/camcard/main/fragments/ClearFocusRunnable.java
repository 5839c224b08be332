/*
 * Clears focus from the GroupMemberFragment's search view when run, and does nothing if that view
 * is null then.
 */
package com.pelrofen.camcard.main.fragments;

class ClearFocusRunnable implements Runnable {
    private final GroupMemberFragment fragment;

    public ClearFocusRunnable(GroupMemberFragment groupMemberFragment) {
        this.fragment = groupMemberFragment;
    }

    public void run() {
        if (fragment.searchView != null)
            fragment.searchView.clearFocus();
    }
}
