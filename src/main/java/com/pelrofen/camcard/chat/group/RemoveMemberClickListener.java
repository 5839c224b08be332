/*
 * Starts the fragment's RemoveMemberTask for the member it was built with, whichever dialog button
 * was pressed.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

import com.pelrofen.tianshu.imhttp.group.GMember;

class RemoveMemberClickListener implements DialogInterface.OnClickListener {
    final GroupMemberListFragment fragment;
    final GroupMemberListFragment.GroupMemberInfo memberInfo;

    RemoveMemberClickListener(GroupMemberListFragment fragment, GroupMemberListFragment.GroupMemberInfo info) {
        this.fragment = fragment;
        this.memberInfo = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // RemoveMemberTask is an inner class, so it is created through the fragment instance.
        fragment.new RemoveMemberTask(null).execute(new GMember[] {memberInfo});
    }
}
