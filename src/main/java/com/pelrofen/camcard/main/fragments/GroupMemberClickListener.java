/*
 * Passes view clicks to GroupMemberFragment.handleActionItem with a null first argument, so only
 * the view id picks the action.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.View;

class GroupMemberClickListener implements View.OnClickListener {
    private final GroupMemberFragment fragment;

    public GroupMemberClickListener(GroupMemberFragment groupMemberFragment) {
        fragment = groupMemberFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.handleActionItem(null, v.getId());
    }
}
