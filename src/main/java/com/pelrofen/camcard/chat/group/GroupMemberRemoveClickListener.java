/*
 * Starts the fragment's DeleteMemberTask for the one member captured at construction once the
 * dialog button carrying this listener is pressed.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

import com.pelrofen.tianshu.imhttp.group.GMember;

class GroupMemberRemoveClickListener
    implements DialogInterface.OnClickListener {
	final GroupMemberListFragment fragment;
	final GroupMemberListFragment.GroupMemberInfo info;
    
    GroupMemberRemoveClickListener(GroupMemberListFragment f,
            GroupMemberListFragment.GroupMemberInfo m) {
        fragment = f;
        info = m;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The pressed button index is not checked, and the member is passed as a one-element
        // GMember array.
        fragment.new DeleteMemberTask(null).execute(
                new GMember[] { info });
    }
    
}
