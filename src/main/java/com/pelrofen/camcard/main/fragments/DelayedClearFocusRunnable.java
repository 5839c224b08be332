/*
 * Takes focus off the GroupMemberFragment's search view when run; the null check happens at run
 * time, not at construction.
 */
package com.pelrofen.camcard.main.fragments;

class DelayedClearFocusRunnable implements Runnable {
    private final GroupMemberFragment fragment;

    public DelayedClearFocusRunnable(GroupMemberFragment groupMemberFragment) {
        this.fragment = groupMemberFragment;
    }

    public void run() {
        if (fragment.searchView != null) {
            fragment.searchView.clearFocus();
        }
    }
}
