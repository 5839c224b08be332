package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

class GroupDeleteClickListener implements DialogInterface.OnClickListener {
    
    final GroupChatListFragment fragment;
    final String groupId;
    
    GroupDeleteClickListener(GroupChatListFragment fragment, String groupId) {
        this.fragment = fragment;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is not checked, so any button this listener is set on starts removing
        // groupId.
        fragment.new UnfavoriteTask(fragment.getActivity()).execute(groupId);
    }

}
