package com.pelrofen.camcard.chat.group;

import android.os.Handler;
import android.os.Message;

class GroupChatHandler extends Handler {
    final GroupInfoBaseFragment fragment;
    
    GroupChatHandler(GroupInfoBaseFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        // 101 reloads the group's members. 102 rebuilds the options menu, but only while the fragment is
        // still attached to an activity, since the message may arrive after detach.
        if (what == 101) {
            fragment.new MemberLoadTask().execute();
        } else if (what == 102) {
            if (fragment.getActivity() != null && fragment.isAdded()) {
                fragment.getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

}
