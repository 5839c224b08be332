package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

/**
 * Confirms leaving the group: runs the group info screen's ACTION_QUIT task.
 */
class QuitGroupListener implements DialogInterface.OnClickListener {
    final GroupInfoBaseFragment fragment;

    QuitGroupListener(GroupInfoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.new GroupActionTask(fragment.activity, GroupInfoBaseFragment.ActionType.ACTION_QUIT, 0)
                .execute(new String[] {});
    }
}
