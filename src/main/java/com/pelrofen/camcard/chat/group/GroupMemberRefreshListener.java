/*
 * Reloads the group members by calling the fragment's refreshMembers on every click.
 */
package com.pelrofen.camcard.chat.group;

import android.view.View;

class GroupMemberRefreshListener implements View.OnClickListener {
    final GroupMemberListFragment fragment;

    GroupMemberRefreshListener(GroupMemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.refreshMembers();
    }
}
