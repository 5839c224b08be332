/*
 * OK-button handler of the refuse dialog: reads the reason the user typed and runs the
 * notification activity's ProcessNotificationTask with action 0 for the refused item.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.views.LeftInputEditText;

// 拒绝按钮对话框
class RefuseDialogClickListener implements android.content.DialogInterface.OnClickListener {

	final RefuseNotificationClickListener listener;

	final LeftInputEditText input;

	final GroupNotificationActivity.NotificationItem item;

	RefuseDialogClickListener(RefuseNotificationClickListener listener, LeftInputEditText input, GroupNotificationActivity.NotificationItem item) {
		this.listener = listener;
		this.input = input;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Trimmed, so a blank reason is sent as an empty string rather than null.
		String refuseInfo = input.getText().toString().trim();
		listener.activity.new ProcessNotificationTask(0,
				refuseInfo, item).execute();
	}
}
