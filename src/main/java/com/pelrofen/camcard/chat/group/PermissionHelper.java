package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

/**
 * Confirms clearing the group chat's history: runs the group info screen's ACTION_CLEAR task.
 */
class PermissionHelper implements DialogInterface.OnClickListener {
    final GroupInfoBaseFragment fragment;

    PermissionHelper(GroupInfoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.new GroupActionTask(fragment.activity, GroupInfoBaseFragment.ActionType.ACTION_CLEAR, 0)
                .execute(new String[] {});
    }
}
