/*
 * When a dialog button is clicked, it runs the fragment's GroupActionTask with ACTION_IS_PUBLIC
 * and the stored action value. It does not check which button was pressed.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

class GroupActionClickListener implements DialogInterface.OnClickListener {
    final GroupInfoBaseFragment fragment;
    final int action;
    
    GroupActionClickListener(GroupInfoBaseFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.new GroupActionTask(fragment.activity, GroupInfoBaseFragment.ActionType.ACTION_IS_PUBLIC, 
                action).execute();
    }

}
