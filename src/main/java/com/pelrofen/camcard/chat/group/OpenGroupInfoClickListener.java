/*
 * Dialog button handler that opens the local group info screen for the group id it was built with.
 * The dialog and the pressed button are not used, and only EXTRA_GROUP_ID is passed to the new
 * screen.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 点击群详情，进入群详情界面
 */
class OpenGroupInfoClickListener implements DialogInterface.OnClickListener {

    final GroupNotificationActivity activity;

    final String groupId;

    OpenGroupInfoClickListener(GroupNotificationActivity activity, String groupId) {
        this.activity = activity;
        this.groupId = groupId;
    }

    @Override
	public void onClick(DialogInterface dialogInterface, int i) {
		Intent intent = new Intent(activity, LocalGroupInfoFragment.Activity.class);
        intent.putExtra("EXTRA_GROUP_ID", groupId);
		activity.startActivity(intent);
	}
}
